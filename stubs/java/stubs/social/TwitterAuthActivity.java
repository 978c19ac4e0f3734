/*
 * Stand-in for Twitter's sign-in page, started with request 508: it signs in at once (see
 * SocialServices) and returns the PIN code the app expects, or no result without a connection.
 */
package stubs.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

public class TwitterAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SocialServices.signIn(this, SocialServices.TWITTER)) {
            setResult(RESULT_OK, new Intent().putExtra("pincode", String.format("%07d", new Random().nextInt(10000000))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
