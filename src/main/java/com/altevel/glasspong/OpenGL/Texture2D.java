/*
 * Loads a drawable resource into an OpenGL ES 1.x texture and draws it as a textured quad. The
 * constructor decodes the bitmap, stretches it to power-of-two sides and uploads it, keeping the
 * GL name in _name. _width and _height keep the source size, so quads are sized in source pixels.
 * Each draw method builds fresh buffers and issues a four-vertex triangle strip, and deleteTexture
 * releases the name.
 */
package com.altevel.glasspong.OpenGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.altevel.glasspong.GameMainView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
	public int _width, _height;				// 원래 이미지 크기
	/**
	 * Texture-coordinate extent of the image inside the texture; both are set to 1 because the
	 * bitmap is stretched to fill the whole texture.
	 */
	float _maxS, _maxT;
	public RectF contentSize;	
		
	/**
	 * One-element array because glGenTextures writes names into an array; 0 here means no texture
	 * was generated, for example when the wait loop returns early.
	 */
	public int[] _name = new int[1];

	public Texture2D(GL10 gl, Context context, int resource_id) {

		// wait until the GL context is available; give up if interrupted
		while (GameMainView._main._gl == null) {
			try {
				Thread.sleep(200); // 200ms
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		// Decode at the stored pixel size with no density scaling and keep full 8-bit alpha, so
		// the upload matches the source image exactly.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource_id, options);

		int width, height;
		int newW;
		int newH;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		{
			// Example: a 300x200 image gives 512x256; sides above 1024 are held at 1024.
			newW = powerOfTwo(width);
			newH = powerOfTwo(height);			
		}

	    // calculate the scale
	    float scaleWidth = ((float) newW) / width;
	    float scaleHeight = ((float) newH) / height;

	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();

	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);

		// With filtering on, the matrix scales the source by newW/width and newH/height, so the
		// new bitmap covers the full power-of-two size.
		Bitmap resBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		// Create Texture.
		gl.glGenTextures(1, _name, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, resBitmap, 0);

		// Plain linear minification needs no mipmap levels, which are never uploaded here.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);   
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Unbinding keeps later texture calls from changing this texture by accident.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		{
			// These keep the unstretched size, so a 300x200 image still draws 300x200 even though
			// the texture is 512x256.
			_width = bitmap.getWidth();
			_height = bitmap.getHeight();	
			
		}

		contentSize = new RectF(0, 0, _width, _height);
		_maxS = 1;
		_maxT = 1;
		
		// GL holds its own copy of the pixels after texImage2D, so both bitmaps can be freed.
		bitmap.recycle();

		resBitmap.recycle();
	}

	public Texture2D(Context context, int resource_id) {
		this(GameMainView._main._gl, context, resource_id);
	}

	/**
	 * Walks 2^0 through 2^10 and returns the first that is at least x; if none is, the loop ends
	 * with t = 1024.
	 */
	int powerOfTwo(int x) {
		int t = 0;
		int no;
		
		// smallest power of two >= x, capped at 2^10
		for (no = 0; no <= 10; no++) {
			t = (int)Math.pow(2, no);
			if (t >= x)
				break;
				
		}
		
		return t;
	}

	private FloatBuffer makeFloatBuffer(float[] arr) {
		// GL reads vertex data from native memory, so the buffer must be direct and in native byte
		// order; position(0) makes GL read from the first float.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	public void drawAtPoint(GL10 gl, PointF point) {
		// The t coordinate runs opposite to vertex y: _maxT sits at point.y and 0 at point.y +
		// height.
		float[] texCoordinates = { 0.0f, _maxT, _maxS, _maxT, 0.0f, 0.0f, _maxS, 0.0f, };
		FloatBuffer textureBuffer = makeFloatBuffer(texCoordinates);

		float width = _width * _maxS;
		float height = _height * _maxT;
		float[] verts = { point.x, point.y, 0.0f, point.x + width, point.y, 0.0f, point.x, point.y + height, 0.0f,
				point.x + width, point.y + height, 0.0f, };
		FloatBuffer vertexBuffer = makeFloatBuffer(verts);

		// The pointers are read only if the caller has enabled the vertex and texture-coordinate
		// client arrays.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Vertices are placed relative to offset, so after translating to point and rotating by angle
	 * degrees about z, the image spins around its offset pivot placed at point.
	 */
	void drawAtPoint(GL10 gl, PointF point, PointF offset, float angle) {
		float[] texCoordinates = { 0.0f, _maxT, _maxS, _maxT, 0.0f, 0.0f, _maxS, 0.0f, };
		FloatBuffer textureBuffer = makeFloatBuffer(texCoordinates);

		float width = _width * _maxS;
		float height = _height * _maxT;
		float[] verts = { -offset.x, -offset.y, 0.0f, width - offset.x, -offset.y, 0.0f, -offset.x, height - offset.y,
				0.0f, width - offset.x, height - offset.y, 0.0f, };
		FloatBuffer vertexBuffer = makeFloatBuffer(verts);
		
		// Push and pop keep the caller's modelview matrix unchanged.
		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glTranslatef(point.x, point.y, 0);
		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
	}

	public void drawInRect(GL10 gl, RectF rect) {
		// Stretches the whole texture over rect, whatever its aspect ratio.
		float[] texCoordinates = { 0.0f, _maxT, _maxS, _maxT, 0.0f, 0.0f, _maxS, 0.0f, };
		FloatBuffer textureBuffer = makeFloatBuffer(texCoordinates);

		float[] verts = { rect.left, rect.top, 0.0f, rect.right, rect.top, 0.0f, rect.left, rect.bottom, 0.0f,
				rect.right, rect.bottom, 0.0f, };
		FloatBuffer vertexBuffer = makeFloatBuffer(verts);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Null-safe wrapper that deletes through the shared GL object.
	 */
	public static void delete(Texture2D texture) {
		if (texture != null)
			texture.deleteTexture();
	}

	public void deleteTexture() {
		deleteTexture(GameMainView._main._gl);
	}

	/**
	 * Nothing is deleted when no texture name was generated.
	 */
	public void deleteTexture(GL10 gl) {
		if (_name[0] != 0) {
			gl.glDeleteTextures(1, _name, 0);
		}
	}
}
