package com.velvavan.HauntedFaceFree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One particle or blood splash, drawn as a 10-vertex triangle fan: the centre, eight points
 * around it and the first of them again. ParamSaveFloat holds the whole fan, 8 floats a vertex
 * (x, y, u, v, r, g, b, a), and ParamSaveInt[0] its texture, so a recorded frame can be drawn
 * again through updateShape0.
 */
class particle {
	static final int VERTICES = 10;
	static final int LIFE_FRAMES = 48;

	public int[] ParamSaveInt = new int[4];
	public float[] ParamSaveFloat = new float[84];
	public int TextureID;
	public int BloodMode;
	public int TextureIndex;
	public FloatBuffer vertices_buffer;
	public FloatBuffer texture_buffer;
	public ByteBuffer colors_buffer;

	private float posX, posY, velX, velY, size, alpha;
	private int age;

	/** Allocates the buffers only; used for the particle that replays recorded frames. */
	public void init_0() {
		vertices_buffer = ByteBuffer.allocateDirect(VERTICES * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texture_buffer = ByteBuffer.allocateDirect(VERTICES * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colors_buffer = ByteBuffer.allocateDirect(VERTICES * 4).order(ByteOrder.nativeOrder());
	}

	/**
	 * Starts a particle (face 0) or a blood splash (face non-zero) at (x, y), moving away along
	 * theta by radius, with one of the three blood textures. fscale 0.141 is the face at 1x.
	 */
	public void init(float x, float y, float z, float radius, float theta, int[] texRefs, int face, float fscale) {
		init_0();
		BloodMode = face == 0 ? 0 : 1;
		TextureIndex = (int) ((Math.abs(theta) * 1000.0f) % 3);
		TextureID = texRefs[TextureIndex];
		float scale = fscale / 0.141f;
		posX = x;
		posY = y;
		velX = 0.02f * radius * (float) Math.cos(theta) * scale;
		velY = 0.02f * radius * (float) Math.sin(theta) * scale;
		size = (BloodMode == 0 ? 0.04f : 0.08f) * scale;
		alpha = 1.0f;
		age = 0;
	}

	/**
	 * Moves the particle one frame (blood also falls) and rebuilds its fan. Returns 0 while it is
	 * alive and 1 once it has faded out.
	 */
	public int updateShape(int mode, int textureIndex, float accelX, float accelY) {
		age++;
		if (age > LIFE_FRAMES) return 1;
		if (mode != 0) velY -= 0.002f;
		velX += accelX;
		velY += accelY;
		posX += velX;
		posY += velY;
		alpha = 1.0f - (float) age / LIFE_FRAMES;
		ParamSaveInt[0] = TextureID;
		float[] p = ParamSaveFloat;
		int a = 0;
		for (int i = 0; i < VERTICES; i++) {
			float vx = 0, vy = 0, u = 0.5f, v = 0.5f;
			if (i > 0) {
				double ang = 2 * Math.PI * ((i - 1) % 8) / 8;
				vx = (float) Math.cos(ang);
				vy = (float) Math.sin(ang);
				u = 0.5f + 0.5f * vx;
				v = 0.5f - 0.5f * vy;
			}
			p[a++] = posX + size * vx;
			p[a++] = posY + size * vy;
			p[a++] = u;
			p[a++] = v;
			p[a++] = 1.0f;
			p[a++] = mode == 0 ? 1.0f : 0.2f;
			p[a++] = mode == 0 ? 1.0f : 0.2f;
			p[a++] = alpha;
		}
		fillBuffers();
		return 0;
	}

	/** Rebuilds the fan and TextureID from ParamSaveInt and ParamSaveFloat alone. */
	public void updateShape0() {
		TextureID = ParamSaveInt[0];
		fillBuffers();
	}

	private void fillBuffers() {
		if (vertices_buffer == null) init_0();
		vertices_buffer.position(0);
		texture_buffer.position(0);
		colors_buffer.position(0);
		for (int i = 0; i < VERTICES; i++) {
			int b = i * 8;
			vertices_buffer.put(ParamSaveFloat[b]).put(ParamSaveFloat[b + 1]);
			texture_buffer.put(ParamSaveFloat[b + 2]).put(ParamSaveFloat[b + 3]);
			for (int c = 4; c < 8; c++) colors_buffer.put((byte) Math.round(255 * Math.max(0, Math.min(1, ParamSaveFloat[b + c]))));
		}
		vertices_buffer.position(0);
		texture_buffer.position(0);
		colors_buffer.position(0);
	}
}
