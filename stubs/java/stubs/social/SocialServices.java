/*
 * Stand-in for the sign-in and upload services the share screens use: Twitter, Facebook and
 * YouTube. They are not rebuilt. Signing in succeeds on this device alone, and an upload keeps
 * what was posted (the file and its text) in the app's files folder, under social-outbox/, and
 * answers done. With no network connection both refuse, as the services would.
 */
package stubs.social;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocialServices {
    public static final String TWITTER = "twitter";
    public static final String FACEBOOK = "facebook";
    public static final String YOUTUBE = "youtube";

    public static boolean connected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.isConnected();
    }

    /** Signs in to the service; false when there is no connection. */
    public static boolean signIn(Context c, String service) {
        if (!connected(c)) return false;
        c.getSharedPreferences("social.standin", Context.MODE_PRIVATE).edit().putBoolean(service, true).commit();
        return true;
    }

    public static File outbox(Context c) {
        return new File(c.getFilesDir(), "social-outbox");
    }

    /**
     * Posts the file with its text to a service signed in to; returns the folder the post is
     * kept in, or null when there is no connection or no sign-in.
     */
    public static File post(Context c, String service, String filePath, String text) throws IOException {
        if (!connected(c) || !c.getSharedPreferences("social.standin", Context.MODE_PRIVATE).getBoolean(service, false)) return null;
        File dir = new File(outbox(c), service + "-" + System.currentTimeMillis());
        dir.mkdirs();
        File src = new File(filePath);
        copy(new FileInputStream(src), new FileOutputStream(new File(dir, src.getName())));
        OutputStream t = new FileOutputStream(new File(dir, "text.txt"));
        t.write((text != null ? text : "").getBytes("UTF-8"));
        t.close();
        return dir;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        out.close();
    }
}
