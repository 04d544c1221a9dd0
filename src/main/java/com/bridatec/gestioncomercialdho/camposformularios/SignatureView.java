package com.bridatec.gestioncomercialdho.camposformularios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vista donde se firma con el dedo: el trazo se acumula en un Path, que se dibuja en negro sobre
 * blanco y se devuelve como Bitmap con getFirma. La usan CapturaFirma y CapturaFirmahc
 * (layout capturafirma, id firma).
 */
public class SignatureView extends View {

	private Path path = new Path();
	private Paint paint = new Paint();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5f);
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
		invalidate();
	}

	/**
	 * Borra la firma
	 */
	public void clear() {
		path.reset();
		invalidate();
	}

	/**
	 * Devuelve la firma dibujada en un bitmap del tamaño de la vista
	 */
	public Bitmap getFirma() {
		Bitmap firma = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(firma));
		return firma;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Los puntos intermedios que el sistema agrupa en un mismo evento
			for (int i = 0; i < event.getHistorySize(); i++)
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
