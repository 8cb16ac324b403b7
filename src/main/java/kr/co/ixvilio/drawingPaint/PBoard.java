/*
 * Turns an ARGB bitmap into a drawing surface that is shown through a zoom matrix, with one finger
 * drawing and two fingers zooming and panning. onTouch passes single-finger events to touchDown,
 * processMove and touchUp, which map screen points into image coordinates through zoomMatrix.
 * Freehand strokes build up in mPath; onDraw shows them as a preview and touchUp commits them to
 * mCanvas. Pencil and stamp modes instead collect points in mPointArray, and drawingPen stamps the
 * tinted saBitmap straight into the bitmap. A gesture that ends without a pinch pushes a full copy
 * onto a bounded undo stack. changePenMode must run before drawing so that the paints and saBitmap
 * match pMode.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Stack;

import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * Registers itself as its own touch listener in the constructor, so every touch reaches onTouch;
 * the matrix scale type lets zoomMatrix alone place the bitmap.
 */
public class PBoard extends ImageView implements View.OnTouchListener{

	private static final int INVALID_MODE = -1;
	//펜 Mode
	private static final int PPMODE = 0;
	private static final int PCMODE = 1;
	private static final int PPCMODE = 3;
	private static final int PMMODE = 2;
	private static final int POMODE = 4;
	private static final int PNMODE = 5;
	//Touch Mode
	private static final int ZMODE = 2;
	/**
	 * Values for zMode. ZMODE shares the value 2 with PMMODE, but the two are compared only
	 * against different fields (zMode and pMode), so they never clash.
	 */
	private static final int DMODE = 1;
	//Stamp Mode
	private static final int SFMODE = 20;
	//Stamp Mode
	private static final int SS1MODE = 21;
	private static final int SS2MODE = 22;
	//Stamp Mode
	private static final int SH1MODE = 23;
	private static final int SH2MODE = 24;

	/**
	 * initPaint applies these flags to every paint it prepares.
	 */
	private static final boolean RENDERING_ANTIALIAS = true;
	private static final boolean DITHER_FLAG = true;

	//Figure Mode
	private static final int FSMODE = 40;
	/**
	 * In these shape modes the figure spans from the down point (start) to the last accepted
	 * point; FAMODE also switches mPaint to fill with a shadow.
	 */
	private static final int FCMODE = 41;
	private static final int FAMODE = 42;
	private static final int FLMODE = 43;
	
	/**
	 * Values of a local flag in setImageFit and adjustZoom that choose whether the view width or
	 * height sets the fit scale.
	 */
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;

	/**
	 * Static, so every instance shares it; saveUndo can lower it for good after running out of
	 * memory.
	 */
	public static int maxUndoCount = 5;
	/**
	 * Static and shared; it is notified with zoomMatrix after each clamped pinch step.
	 */
	public static OnPBListener listener = null; 
	/**
	 * Measured in image pixels; a move smaller than this on both axes adds no point and no curve.
	 */
	static float moveThreshold = 0.5f;

	/**
	 * Holds full bitmap copies, oldest at index 0; the top is the state after the last gesture,
	 * and undo restores the entry below it.
	 */
	Stack<Bitmap> uManager = new Stack<Bitmap>();

	private final Path mPath = new Path();

	/**
	 * Brush extent used to size dirty rectangles and to offset pencil and stamp points;
	 * changePaintWidth sets it to the width, doubled in PNMODE and POMODE.
	 */
	private int mIEB = 10;
	Bitmap mBitmap;
	Canvas mCanvas;
	/**
	 * Screen-space end of the last quadratic segment, used as one corner of the next dirty
	 * rectangle.
	 */
	private float mCurveEndX, mCurveEndY; 

	private int mLColor = Color.BLACK;
	private float mLWidth = 10;
	private int mLAlpha = 255;

	private Matrix zoomMatrix = new Matrix();
	private Matrix savedZoomMatrix = new Matrix();
	private Matrix savedInitMatrix = new Matrix();

	/**
	 * DMODE while one finger draws, ZMODE during a pinch, and INVALID_MODE between gestures or
	 * after a second finger lifts.
	 */
	private int zMode = INVALID_MODE;

	private int pMode = PPMODE;
	/**
	 * True from down until a move passes moveThreshold; if it is still true at up, a dot is drawn
	 * so a tap leaves a mark.
	 */
	private boolean pFlg = false;
	/**
	 * Cleared when a second finger lands, which hides the preview and skips the commit at up; it
	 * is set again on the next down.
	 */
	private boolean cDrawing = true;

	/**
	 * Image-space down point; shapes run from here to lastX/lastY.
	 */
	private PointF start = new PointF();
	/**
	 * Screen-space counterpart of lastX/lastY, used only for dirty rectangles.
	 */
	float refLastX,refLastY;
	private PointF mid = new PointF();
	/**
	 * Holds the pinch midpoint before each pan step; oDi is the finger distance when the pinch
	 * began.
	 */
	private PointF oMid = new PointF();
	private float oDi = 1f;

	/**
	 * Only stored and returned here; nothing in this class reads it while drawing.
	 */
	boolean pEnable = false;
	boolean erMode = false;

	/**
	 * Image-space points waiting for drawingPen; it trims the list after each call so strokes
	 * continue smoothly.
	 */
	ArrayList<PointF> mPointArray = null;

	/**
	 * Both paints exist before setInitMatrix runs. With mBitmap still null, adjustZoom and
	 * setImageFit do nothing, so only the identity matrix is applied; the bitmap itself is created
	 * in onSizeChanged.
	 */
	public PBoard(Context context){

		super(context);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
		mPaint = new Paint();
		initPaint(mPaint);
		shadowPaint = new Paint();
		initPaint(shadowPaint);
		setInitMatrix();
		lastX = -1;
		lastY = -1;
		nCanvas = new Canvas();
		saBitmap = null;

		mPointArray = new ArrayList<PointF>();
	}

	/**
	 * Reads the current mLColor, mLWidth and mLAlpha, so a paint set up later inherits the present
	 * pen settings, including an alpha such as 120 from PMMODE.
	 */
	public void initPaint(Paint p){

		p.setAntiAlias(RENDERING_ANTIALIAS);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setDither(DITHER_FLAG);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER ));
		p.setColor(mLColor);
		p.setStrokeWidth(mLWidth);
		p.setAlpha(mLAlpha);
	}

	public void setInitMatrix(){

		adjustZoom(zoomMatrix, this);
		setImageMatrix(zoomMatrix);
		setImageFit();
	}

	/**
	 * Swaps the reference and ignores null; the view shows it only after a later setImageMatrix
	 * call, such as during the next pinch.
	 */
	public void setZoomMatrix(Matrix mat){

		if(mat != null) zoomMatrix = mat;
	}

	public void setPreviewEnable(boolean en){

		pEnable = en;
	}

	public boolean getPreviewEnable(){

		return pEnable;
	}

	/**
	 * Pops and recycles every entry, leaving the stack empty, so undo does nothing until saveUndo
	 * runs again.
	 */
	public void clearUndo(){

		int uSize = uManager.size();
		for(int i = 0; i < uSize; i++){

			Bitmap b = uManager.pop();
			if(b != null){

				b.recycle();
			}
		}
	}

	/**
	 * Does nothing with zero or one entries; with two or more it empties the whole stack, just
	 * like clearUndo.
	 */
	public void removeUndoStack(){

		int uSize = uManager.size();

		if(uSize < 2) return;

		for(int i = 0; i < uSize; i++){

			Bitmap b = uManager.pop();
			if(b != null){

				b.recycle();
			}
		}
	}

	public void saveUndo(){

		if(mBitmap == null) return;

		try{

			// Removes from the bottom until there is room. With maxUndoCount 5 and five entries,
			// one is dropped and the push brings the count back to 5.
			while(uManager.size() >= maxUndoCount){

				Bitmap oldest = uManager.get(0);	
				uManager.remove(oldest);
				oldest.recycle();
			}

			Paint nPaint = new Paint();
			initPaint(nPaint);
			// Full alpha keeps the copy exact; without it a PMMODE alpha of 120, inherited through
			// initPaint, would fade the snapshot.
			nPaint.setAlpha(255);							

			Bitmap img = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(img);
			canvas.drawBitmap(mBitmap, 0, 0, nPaint);
			uManager.push(img);
		}
		catch(OutOfMemoryError e){

			// When memory runs out, the cap shrinks to the current depth if that is above one, all
			// copies are freed, and the copy is tried once more; a second failure propagates.
			int uSize = uManager.size();
			if(uSize > 1)	maxUndoCount = uSize;

			e.printStackTrace();

			clearUndo();

			Paint nPaint = new Paint();
			initPaint(nPaint);
			nPaint.setAlpha(255);							

			Bitmap img = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(img);
			canvas.drawBitmap(mBitmap, 0, 0, nPaint);
			uManager.push(img);
		}
	}

	public void clearCanvas(Canvas canvas){

		if(canvas != null) canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
	}

	/**
	 * Draws image at the origin over the existing content using mPaint, so the current alpha,
	 * xfermode and shader apply. mBitmap is sized to the image only when none exists; a larger
	 * image is clipped to mBitmap's bounds.
	 */
	public void setBitmapImage(Bitmap image)
	{
		if(image!=null)
		{
			Canvas canvas = new Canvas(); 
			if(mBitmap == null) mBitmap = Bitmap.createBitmap(image.getWidth(),image.getHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(mBitmap); 
			canvas.drawBitmap(image, 0, 0, mPaint);
			invalidate();
		}
	}

	/**
	 * Returns the live drawing bitmap, not a copy.
	 */
	public Bitmap getImage(){

		return this.mBitmap;
	}

	/**
	 * Afterwards mCanvas is null, so drawing through it fails until newImage creates a new
	 * surface.
	 */
	public void recycleImage(){

		if(mBitmap != null){

			mCanvas = null;
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public void newImage(int w, int h){

		Bitmap img = null;
		Canvas canvas = new Canvas(); 
		// Old content is copied onto the new bitmap at the origin before the old one is cleared
		// and recycled. A smaller new size crops it.
		img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);        
		canvas.setBitmap(img); 
		if(mBitmap != null){

			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			clearCanvas(mCanvas);
			mCanvas = null;
			mBitmap.recycle();
			mBitmap = null;
		}
		// The new canvas and bitmap become the drawing target and the bitmap the view shows.
		mCanvas = canvas;
		mBitmap = img;

		setImageBitmap(mBitmap);
		invalidate();
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh){

		// Only the first usable size with an empty stack creates the surface; later resizes keep
		// the existing bitmap. saveUndo then records the blank page as the base state.
		if(uManager.size() == 0 && w > 0 && h > 0){

			newImage(w,h);
			saveUndo();
		}
	}

	/**
	 * Pops the current state. If another entry remains, the popped copy is recycled and the new
	 * top is drawn but left on the stack: [A,B,C] becomes [A,B] and shows B. If none remains, the
	 * popped base is redrawn and pushed back, so the base state is never lost.
	 */
	public void undo(){

		if(uManager.size() >= 1){

			Bitmap prev = uManager.pop();
			int uSize = uManager.size();
			if(uSize > 0){

				if(prev != null){ 

					prev.recycle();
				}
				prev = uManager.get(uSize-1);
			}

			if(prev != null){

				clearCanvas(mCanvas);						

				Paint nPaint = new Paint();
				initPaint(nPaint);
				nPaint.setAlpha(255);							

				mCanvas.drawBitmap(prev, 0, 0, nPaint);
				invalidate();
				if(uSize == 0) uManager.push(prev);
			}						
		}
	}

	/**
	 * Draws the bitmap onto its own canvas with CLEAR, which wipes every pixel. Nothing is pushed
	 * to the undo stack here.
	 */
	public void eraseAll(){

		Paint clearPaint = new Paint();
		Xfermode xmode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		clearPaint.setXfermode(xmode);							

		int iCnt = mCanvas.save();
		mCanvas.drawBitmap(mBitmap, 0, 0, clearPaint);
		mCanvas.restoreToCount(iCnt);

		invalidate();
	}

	public void changePenMode(int modeFlag){

		pMode = modeFlag;
		// Resetting style and shadow first means only FAMODE ends up filled and shadowed. pMode is
		// set before the branches, so changePaintColor inside them already acts on the new mode.
		// An unknown value keeps this reset state.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setShadowLayer(0, 0, 0, Color.GRAY);
		switch (modeFlag) {
		case PPMODE:

			changePaintAlpha(255);
			changePaintColor(mLColor);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			break;
		case PMMODE:

			// Translucent, square-capped stroke.
			changePaintAlpha(120);
			changePaintColor(mLColor);
			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			break;
		case PCMODE:

			changePaintAlpha(255);
			changePaintColor(mLColor);
			makePenBitmap();

			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			// The repeating tile spreads the masked texture across the whole stroke width.
			mPaint.setShader(new BitmapShader(saBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			shadowPaint.setMaskFilter(null);
			break;
		case PPCMODE:

			changePaintAlpha(255);
			changePaintColor(mLColor);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			// Pencil strokes are stamped with saBitmap by drawingPen rather than stroked with
			// mPaint.
			makePenBitmap();
			break;
		case FAMODE:

			mPaint.setStyle(Paint.Style.FILL);
			// Falls through, so the arrow also gets the shared alpha, color and cap settings
			// below.
			mPaint.setShadowLayer(2, 2, 2, Color.BLACK);
			// fall through
		case FSMODE:
		case FCMODE:
		case FLMODE:
			
			changePaintAlpha(255);
			changePaintColor(mLColor);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			break;
		case SFMODE:
		case SS1MODE:
		case SS2MODE:
		case SH1MODE:
		case SH2MODE:
			
			changePaintAlpha(255);
			changePaintColor(mLColor);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			makePenBitmap();
			break;
		case PNMODE:

			changePaintAlpha(235);
			changePaintColor(mLColor);
			changePaintWidth((int)mLWidth);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			// PNMODE draws a blurred, colored, double-width shadowPaint path under a white main
			// stroke; changePaintColor sets both colors.
			BlurMaskFilter blur = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
			shadowPaint.setMaskFilter(blur);
			break;
		case POMODE:

			changePaintAlpha(255);
			changePaintColor(mLColor);
			changePaintWidth((int)mLWidth);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setShader(null);
			shadowPaint.setMaskFilter(null);
			break;	
		default:
			break;
		}
	}

	/**
	 * saBitmap is the tinted brush or stamp; nCanvas is reused to build it.
	 */
	Bitmap saBitmap;
	Canvas nCanvas;
	/**
	 * Fills a fresh bitmap with mLColor, then masks it with the resource's alpha. DST_IN keeps
	 * color only where the resource is opaque, giving a tinted stamp shape; DST_OUT for PCMODE
	 * removes color there, leaving texture gaps. Only PCMODE, PPCMODE and the stamp modes produce
	 * a bitmap, and every caller here invokes it only in those modes.
	 */
	public void makePenBitmap(){

		Bitmap tmpPenBitmap = null;
		Bitmap scaledBitmap = null;
		switch (pMode) {
		case PCMODE:

			tmpPenBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.brush_crayon2);
			scaledBitmap = Bitmap.createBitmap(tmpPenBitmap.getWidth(),tmpPenBitmap.getHeight(),Bitmap.Config.ARGB_8888);
			break;
		case PPCMODE:

			Bitmap tmpBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.brush_pencil);
			// Pencil size is half the stroke width, at least 4: width 10 gives 5 px, width 6 gives
			// 3 and is raised to 4.
			float realPenWidth = mLWidth / 2;

			if(realPenWidth < 4f) realPenWidth = 4f;

			tmpPenBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int)realPenWidth, (int)realPenWidth, true);
			scaledBitmap = Bitmap.createBitmap(tmpPenBitmap.getWidth(),tmpPenBitmap.getHeight(),Bitmap.Config.ARGB_8888);
			break;
		case SFMODE:
		case SS1MODE:
		case SS2MODE:
		case SH1MODE:
		case SH2MODE:
			
			Bitmap tmpStampBitmap = null;
			if(pMode == SFMODE)	tmpStampBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stamp_flower);
			else if(pMode == SS1MODE) tmpStampBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stamp_star1);
			else if(pMode == SS2MODE) tmpStampBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stamp_star2);
			else if(pMode == SH1MODE) tmpStampBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stamp_heart1);
			else if(pMode == SH2MODE) tmpStampBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stamp_heart2);
			
			// Stamp size is twice the width, clamped to 25–150: width 10 gives 25, width 40 gives
			// 80, width 100 gives 150.
			float realPenWidth2 = mLWidth * 2;

			if(realPenWidth2 < 25f) realPenWidth2 = 25f;
			if(realPenWidth2 > 150f) realPenWidth2 = 150f;

			tmpPenBitmap = Bitmap.createScaledBitmap(tmpStampBitmap, (int)realPenWidth2, (int)realPenWidth2, true);
			scaledBitmap = Bitmap.createBitmap(tmpPenBitmap.getWidth(),tmpPenBitmap.getHeight(),Bitmap.Config.ARGB_8888);
			break;
		default:
			break;
		}
		nCanvas.setBitmap(scaledBitmap);

		if(saBitmap != null){ 

			saBitmap.recycle(); 
			saBitmap = null; 
		}

		Paint p = new Paint();
		p.setFilterBitmap(false);
		// DST_OUT subtracts the crayon texture from the solid color, whereas DST_IN cuts the color
		// to the brush or stamp shape.
		if(pMode == PCMODE) p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		else p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 

		nCanvas.drawColor(mLColor);
		nCanvas.drawBitmap(tmpPenBitmap, 0, 0, p);
		tmpPenBitmap.recycle();
		saBitmap = scaledBitmap;
	}

	/**
	 * Stores the color, then adjusts the shadow color for PNMODE and POMODE and rebuilds the
	 * tinted bitmap in the bitmap modes, so a color change also recolors later stamps.
	 */
	public void changePaintColor(int color){

		mPaint.setColor(color);
		// setColor also replaces alpha with the color's own, so the stored pen alpha is applied
		// again.
		mPaint.setAlpha(mLAlpha);
		mLColor = color;
		// In POMODE the shadow paint is black, or light gray when the pen is black, so it stays
		// visible around the stroke.
		if(pMode == PNMODE){

			mPaint.setColor(Color.WHITE);
			shadowPaint.setColor(color);
		}
		else if(pMode == POMODE){

			if(color == Color.BLACK) shadowPaint.setColor(Color.LTGRAY);
			else shadowPaint.setColor(Color.BLACK);
		}

		switch (pMode) {
		case PCMODE:

			// The shader is cleared before makePenBitmap recycles the old bitmap, then rebuilt
			// around the new one.
			mPaint.setShader(null);
			makePenBitmap();
			mPaint.setShader(new BitmapShader(saBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			break;
		case PPCMODE:
		case SFMODE:
		case SS1MODE:
		case SS2MODE:
		case SH1MODE:
		case SH2MODE:
			
			makePenBitmap();
			break;
		default:
			break;
		}
	}

	public void changePaintWidth(int width){

		mLWidth = width;
		mIEB = width;
		// PNMODE and POMODE draw a double-width shadow, so the brush extent used for dirty
		// rectangles doubles as well.
		if(pMode == PNMODE || pMode == POMODE)	mIEB = width * 2;
		mPaint.setStrokeWidth(width);
		// The shadow paint is always twice the stroke width so it shows around the main stroke.
		shadowPaint.setStrokeWidth(width*2);

		switch (pMode) {
		case PPCMODE:
		case SFMODE:
		case SS1MODE:
		case SS2MODE:
		case SH1MODE:
		case SH2MODE:
			
			makePenBitmap();
			break;
		default:
			break;
		}
	}

	/**
	 * Only mPaint changes; later color changes reapply this value through mLAlpha.
	 */
	public void changePaintAlpha(int alpha){

		mPaint.setAlpha(alpha);
		mLAlpha = alpha;
	}

	/**
	 * changePenMode never resets the xfermode, so the eraser stays on across mode changes. Eraser
	 * strokes are written to the bitmap during each move rather than previewed.
	 */
	public void setEraser(boolean flag){

		erMode = flag;
		if(flag) mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		else mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event){

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x*x+y*y);
	}

	private void midPoint(PointF point, MotionEvent event){

		float x = event.getX(0)+event.getX(1);
		float y = event.getY(0)+event.getY(1);
		point.set(x/2, y/2);
	}

	/**
	 * Clears the translation. When the bitmap is larger than the view, it is scaled to fit, then
	 * centered on any axis where it is smaller. Example: view 1080x1920, image 2160x1000 at scale
	 * 1 gives scale 0.5, size 1080x500, X offset 0 and Y offset 960−250 = 710.
	 */
	public void setImageFit(){

		float[] value = new float[9];
		zoomMatrix.getValues(value);
		int width = getWidth();
		int height = getHeight();

		if(mBitmap != null){

			int imageWidth = mBitmap.getWidth();
			int imageHeight = mBitmap.getHeight();
			int scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			int scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			value[Matrix.MTRANS_X] = 0;
			value[Matrix.MTRANS_Y] = 0;

			// An image that already fits keeps its current scale and is only centered.
			if(imageWidth <= width && imageHeight <= height);
			else{	//画像は、サーフェイスより大きいかどうか

				// The longer image side picks the first fit; the checks below rescale by the other
				// side if it still overflows.
				int pFlag = WIDTH;
				if(imageWidth < imageHeight) pFlag = HEIGHT;

				//縦幅 横幅比較フラグ
				if (pFlag == WIDTH) {
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width/imageWidth;
				}

				if (pFlag == HEIGHT) {
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height/imageHeight;
				}

				// なのにスケール後横幅が画面より長いかどうか
				scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
				scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

				// 横長が一定じゃないかどうか
				if (scaleWidth > width) {
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width/imageWidth;
				}
				// 縦長が一定じゃないかどうか
				if (scaleHeight > height) {
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height/imageHeight;
				}
			}

			scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			// スケール後横幅が画面より短いかどうか
			if(scaleWidth < width) value[Matrix.MTRANS_X] = width/2f - scaleWidth/2f;
			// スケール後縦幅が画面より短いかどうか
			if(scaleHeight < height) value[Matrix.MTRANS_Y] = height/2f - scaleHeight/2f;

			zoomMatrix.setValues(value);
			setImageMatrix(zoomMatrix);
		}
	}

	//Zoom調整
	private void adjustZoom(Matrix mat, ImageView view){

		// Clamps a matrix after a pinch step. Translation is kept so that image edges stay outside
		// the view, scale above 10 reverts to the last accepted matrix, small images stay at or
		// above 1x, and large images shrunk below the view are refit. The result is centered where
		// it is smaller than the view and saved in savedInitMatrix.
		float[] value = new float[9];
		mat.getValues(value);
		float[] savedValue = new float[9];
		savedInitMatrix.getValues(savedValue);
		int width = view.getWidth();
		int height = view.getHeight();

		if(mBitmap != null){

			int imageWidth = mBitmap.getWidth();
			int imageHeight = mBitmap.getHeight();
			int scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			int scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			//移動範囲調整
			if (value[Matrix.MTRANS_X] < width - scaleWidth) {
				value[Matrix.MTRANS_X] = width - scaleWidth;
			}
			if (value[Matrix.MTRANS_Y] < height - scaleHeight) {
				value[Matrix.MTRANS_Y] = height - scaleHeight;
			}
			if(value[Matrix.MTRANS_X] > 0) value[Matrix.MTRANS_X] = 0;
			if(value[Matrix.MTRANS_Y] > 0) value[Matrix.MTRANS_Y] = 0;

			//Zoom最大値
			if(value[Matrix.MSCALE_X] > 10.0 || value[Matrix.MSCALE_Y] > 10.0){ 

				value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
				value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
				value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
				value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];
			}

			//Zoom最小値制限
			if(imageWidth <= width && imageHeight <= height){

				if (value[Matrix.MSCALE_X] < 1) {
					value[Matrix.MSCALE_X] = 1;
				}
				if (value[Matrix.MSCALE_Y] < 1) {
					value[Matrix.MSCALE_Y] = 1;
				}
			}
			else{

				// A refit happens only when both scaled sides are smaller than the view.
				if(scaleWidth < width && scaleHeight < height){

					int pFlag = WIDTH;
					if(imageWidth < imageHeight) pFlag = HEIGHT;

					//縦幅 横幅比較フラグ
					if (pFlag == WIDTH) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width/imageWidth;
					}

					if (pFlag == HEIGHT) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height/imageHeight;
					}

					// なのにスケール後横幅が画面より長いかどうか
					scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
					scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

					// 横長が一定じゃないかどうか
					if (scaleWidth > width) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width/imageWidth;
					}
					// 縦長が一定じゃないかどうか
					if (scaleHeight > height) {
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)height/imageHeight;
					}
				}
			}

			scaleWidth = (int) (imageWidth * value[Matrix.MSCALE_X]);
			scaleHeight = (int) (imageHeight * value[Matrix.MSCALE_Y]);

			// Any side smaller than the view is centered, which overrides the edge clamping above.
			if(scaleWidth < width) value[Matrix.MTRANS_X] = width/2f - scaleWidth/2f;
			if(scaleHeight < height) value[Matrix.MTRANS_Y] = height/2f - scaleHeight/2f;

			mat.setValues(value);
			// This becomes the fallback for the next over-zoom.
			savedInitMatrix.set(mat);
		}
	}

	/**
	 * mPaint strokes and stamps; shadowPaint is drawn beneath it in PNMODE and POMODE.
	 */
	Paint mPaint,shadowPaint;    
	/**
	 * Image-space last accepted point, starting at −1 before any touch.
	 */
	float lastX, lastY;

	@Override protected void onDraw(Canvas canvas) {        

		super.onDraw(canvas);        
		if(cDrawing){

			// After the bitmap is drawn, the unfinished stroke or shape is drawn as a preview only
			// while drawing is active.
			float[] value = new float[9];
			zoomMatrix.getValues(value);

			// The live preview is drawn in image coordinates: scaling about the offset and then
			// translating by it gives the zoom matrix, also at scale 1.
			canvas.scale(value[Matrix.MSCALE_X], value[Matrix.MSCALE_Y], value[Matrix.MTRANS_X], value[Matrix.MTRANS_Y]);
			canvas.translate(value[Matrix.MTRANS_X], value[Matrix.MTRANS_Y]);

			//연필, 스탬프일때는 하단부 실행하지 않음..
			if(pMode != PPCMODE
			&& pMode != SFMODE
			&& pMode != SH1MODE
			&& pMode != SH2MODE
			&& pMode != SS1MODE
			&& pMode != SS2MODE
			)
			{
				// The eraser is written into the bitmap on each move, and pencil and stamps are
				// skipped above because drawingPen already drew them there.
				if(zMode == DMODE && !erMode){

					
					if(pMode == PNMODE || pMode == POMODE) canvas.drawPath(mPath, shadowPaint);

					if(pMode == FSMODE || pMode == FCMODE || pMode == FAMODE || pMode == FLMODE){

						// Corners are sorted, so start (50,80) and last (20,100) give the
						// rectangle 20,80 to 50,100.
						float sX = 0, sY = 0, eX = 0, eY = 0;

						if(start.x > lastX){ 
							sX = lastX; 
							eX = start.x;
						}
						else{ 
							sX = start.x; 
							eX = lastX;
						}

						if(start.y > lastY){ 
							sY = lastY; 
							eY = start.y;
						}
						else{ 
							sY = start.y; 
							eY = lastY;
						}

						if(pMode == FSMODE){

							canvas.drawRect(sX, sY, eX, eY, mPaint);
						}
						else if(pMode == FCMODE){

							RectF rf = new RectF(sX, sY, eX, eY);

							// Radii of half the width and height turn the rounded rectangle into
							// an ellipse.
							canvas.drawRoundRect(rf, Math.abs(sX-eX)/2, Math.abs(sY-eY)/2, mPaint);
						}
						else if(pMode == FAMODE){

							fillArrow(canvas, start.x, start.y, lastX, lastY);
						}
						else if(pMode == FLMODE){

							canvas.drawLine(start.x, start.y, lastX, lastY, mPaint);
						}
					}
					else canvas.drawPath(mPath, mPaint);
				}
			}
		} 
	}


	/**
	 * Draws saBitmap along the collected points and keeps only the tail, so the next call
	 * continues from where this one stopped.
	 */
	private void drawingPen()
	{
		int count = mPointArray.size();
		// The pencil runs quadratic curves between midpoints of consecutive segments, with the
		// shared point as control. With fewer than three points nothing is drawn and the points
		// are kept.
		if(pMode == PPCMODE)
        {
            if (count > 2) {
                 for ( int i = 2; i < count; i++ ) {
                     PointF prev2 = mPointArray.get(i-2); // 2つ前の座標
                     PointF prev1 = mPointArray.get(i-1); // 1つ前の座標
                     PointF curP = mPointArray.get(i);   // 現在の座標
                     
                     PointF midPoint1 = ccpMult(ccpAdd(prev1, prev2), 0.5f); // 中点
                     PointF midPoint2 = ccpMult(ccpAdd(curP, prev1), 0.5f);   // 中点
                     
                     // 線をなめらかにする
                     float segmentDistance = 2; // 分割間隔
                     // Spacing grows with thick strokes: width 36 gives 3 px.
                     if(mLWidth > 24) segmentDistance = (int)(mLWidth / 12); 

                     float distance = ccpDistance(midPoint1, midPoint2);
                     // Midpoints 20 apart with spacing 2 give 10 stamps at t = 0, 0.1 … 0.9; the
                     // count is capped at 128 and is at least 1.
                     int numberOfSegments = Math.min(128, Math.max((int)(distance / segmentDistance), 1));
                     
                     float t = 0.0f;
                     float step = 1.0f / numberOfSegments;
                     
                     for ( int j = 0; j < numberOfSegments; j++ ) {
                         PointF newPoint = ccpAdd(ccpAdd(ccpMult(midPoint1, (float) Math.pow(1 - t, 2)), ccpMult(prev1, 2.0f * (1 - t) * t)), ccpMult(midPoint2, t * t));
                         mCanvas.drawBitmap(saBitmap, newPoint.x, newPoint.y, mPaint);
                         t += step;
                     }
                 }
                 
                 PointF prev1 = mPointArray.get(count - 2);
                 PointF prev2 = mPointArray.get(count - 1);
                 mPointArray.clear();
                 mPointArray.add(prev1);
                 mPointArray.add(prev2);
             }
        }
		else if (count > 1){
			 for ( int i = 1; i < count; i++ ) {
                 
                 PointF prev = mPointArray.get(i-1); // 1つ前の座標
                 PointF curP = mPointArray.get(i);   // 現在の座標
                 PointF midPoint1 = ccpMult(ccpAdd(curP, prev), 0.5f);   // 中点
                 
                 // Spacing by the stamp width keeps stamps from overlapping: width 25 over 60 px
                 // gives 2 stamps, at t=0 and t=0.5.
                 int segmentDistance = saBitmap.getWidth(); // 分割間隔（スタンプの横幅）
                 float distance = ccpDistance(prev, curP);
                 int numberOfSegments = (int)(distance / segmentDistance);
                 
                 // A move shorter than one stamp drops the new point, so prev stays as the anchor
                 // until the finger gets a full stamp width away.
                 if ( numberOfSegments == 0 ) {
                     mPointArray.remove(curP);
                     return;
                 }
                 
                 float t = 0.0f;
                 
                 for ( int j = 0; j < numberOfSegments; j++ ) {
                     PointF newPoint = ccpAdd(ccpAdd(ccpMult(prev, (float) Math.pow(1 - t, 2)), ccpMult(midPoint1, 2.0f * (1 - t) * t)), ccpMult(curP, t * t));
                     
                     mCanvas.drawBitmap(saBitmap, newPoint.x, newPoint.y, mPaint);
                     t += 1.0f / numberOfSegments;
                 }
             }
             
             PointF prev1 = mPointArray.get(count - 1);
             mPointArray.clear();
             mPointArray.add(prev1);
		}
	}
	
	//touch down
	private Rect touchDown(MotionEvent event) {

		// Inverts the zoom matrix to get image coordinates: at scale 2 with translation −100,
		// screen x 300 maps to 300/2 + 50 = 200. It starts a point list or a new path and returns
		// a screen-space dirty rectangle around the touch.
		pFlg = true;
		Rect mIRect = new Rect();
		float[] value = new float[9];
		float curX, curY;
		float refCurX, refCurY;
		zoomMatrix.getValues(value);

		//연필, 스탬프일때만 호출
		if(pMode == PPCMODE
		|| pMode == SFMODE
		|| pMode == SH1MODE
		|| pMode == SH2MODE
		|| pMode == SS1MODE
		|| pMode == SS2MODE
		)
		{
			// Shifting by half the brush extent puts the top-left-anchored bitmap roughly under
			// the finger.
			curX = ((event.getX() - mIEB/2) / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X]);
			curY = ((event.getY() - mIEB/2) / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_X]);
			refCurX = event.getX() - mIEB/2;
			refCurY = event.getY() - mIEB/2;
			mPointArray.clear();
			PointF point = new PointF(curX, curY);
			mPointArray.add(point);
		}
		else{ 
			
			curX = (event.getX() / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X]);
			curY = (event.getY() / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_X]);
			refCurX = event.getX();
			refCurY = event.getY();
			mPath.moveTo(curX, curY);
		}

		start.set(curX, curY);
		lastX = curX;
		lastY = curY;
		
        // Border is extent × scale × 2, with the cast before the doubling: extent 10 at scale 1.5
        // gives 30, and 90 for stamps, which are tripled.
        int brd = (int) (mIEB * value[Matrix.MSCALE_X]) * 2;
		if(pMode == SFMODE
		|| pMode == SH1MODE
		|| pMode == SH2MODE
		|| pMode == SS1MODE
		|| pMode == SS2MODE
		) {
			brd *= 3;
		}


		mIRect.set((int) refCurX - brd, (int) refCurY - brd, (int) refCurX + brd, (int) refCurY + brd);        	   

		// Screen-space tracking restarts at the touch for the first move's dirty rectangle.
		refLastX = refCurX;
		mCurveEndX = refCurX;
		refLastY = refCurY;
		mCurveEndY = refCurY;

		return mIRect;
	}

	/**
	 * The eraser path is drawn into the bitmap on every move, because onDraw shows no preview
	 * while erasing.
	 */
	private Rect touchMove(MotionEvent event) {

		Rect rect = processMove(event);
		if (erMode)	mCanvas.drawPath(mPath, mPaint);
		return rect;
	}

	/**
	 * Builds an arrow polygon from the start to the tip. The head base sits a fraction fTmp short
	 * of the tip, and its half-width is the same fraction of the line length. The shaft joins the
	 * start to the base points one and two thirds across.
	 */
	private void fillArrow(Canvas canvas, float x0, float y0, float x1, float y1){

		float fDx = x1 - x0;
		float fDy = y1 - y0;

		// Width 10 gives weight 9 and fTmp 0.045; on a 200 px line the head base lies 191 px
		// along, with a half-width of 9 px and a shaft 6 px wide.
		int iLineWeight = (int)(mLWidth + 8) / 2;
		if(iLineWeight < 4) iLineWeight = 4;

		//正三角形形ベース斜線の時
		final float fTmp = (float)0.005 * iLineWeight;            
		float point_x_1 = x0 + ((1 - fTmp) * fDx + fTmp * fDy); 
		float point_y_1 = y0 + ((1 - fTmp) * fDy - fTmp * fDx);

		float point_x_2 = x1; 
		float point_y_2 = y1;

		float point_x_3 = x0 + ((1 - fTmp) * fDx - fTmp * fDy); 
		float point_y_3 = y0 + ((1 - fTmp) * fDy + fTmp * fDx);

		//両端の中間
		float point_x_11 = point_x_1 + (point_x_3-point_x_1) / 3; 
		float point_y_11 = point_y_1 + (point_y_3-point_y_1) / 3;

		float point_x_33 = point_x_1 + (point_x_3-point_x_1) * 2 / 3; 
		float point_y_33 = point_y_1 + (point_y_3-point_y_1) * 2 / 3;

		final Path m_trianglePath = new Path();  //三角形ポリゴン
		// Even-odd fill of the single closed outline; with FAMODE's fill style this gives a solid
		// arrow.
		m_trianglePath.setFillType(Path.FillType.EVEN_ODD);
		m_trianglePath.moveTo(x0, y0);
		m_trianglePath.lineTo(point_x_11, point_y_11);       // L1’1

		//矢の頭のベース中間とセンター
		m_trianglePath.lineTo(point_x_1, point_y_1);         // P1
		m_trianglePath.lineTo(point_x_2, point_y_2);         // P2
		m_trianglePath.lineTo(point_x_3, point_y_3);         // P3
		m_trianglePath.lineTo(point_x_33, point_y_33);       //L3’3’

		m_trianglePath.lineTo(x0, y0);       //次のセグメントを閉じるイニシャルポイント。
		m_trianglePath.close();

		canvas.drawPath(m_trianglePath, mPaint);
	}

	private Rect touchUp(MotionEvent event) { 

		// Adds the lifting point before committing, so the stroke ends where the finger left.
		processMove(event);

		//PPMODE
		if(pFlg && !erMode && (pMode == PPMODE || pMode == PNMODE || pMode == POMODE)){

			// The shadow dot goes first so the main dot sits on top.
			if(pMode == PNMODE || pMode == POMODE)	mCanvas.drawPoint(lastX, lastY, shadowPaint);
			mCanvas.drawPoint(lastX, lastY, mPaint);
		}
		pFlg = false;

		// Pencil and stamps are already in the bitmap; null makes onTouch invalidate the whole
		// view.
		if(pMode == PPCMODE
		|| pMode == SFMODE
		|| pMode == SH1MODE
		|| pMode == SH2MODE
		|| pMode == SS1MODE
		|| pMode == SS2MODE
		) return null;

		// The shadow path is drawn before the main path so it stays underneath.
		if((pMode == PNMODE || pMode == POMODE) && !erMode) mCanvas.drawPath(mPath, shadowPaint);

		if(!erMode && (pMode == FSMODE || pMode == FCMODE || pMode == FAMODE || pMode == FLMODE)){

			float sX = 0, sY = 0, eX = 0, eY = 0;

			if(start.x > lastX){ 
				sX = lastX; 
				eX = start.x;
			}
			else{ 
				sX = start.x; 
				eX = lastX;
			}

			if(start.y > lastY){ 
				sY = lastY; 
				eY = start.y;
			}
			else{ 
				sY = start.y; 
				eY = lastY;
			}

			// Shapes use the same sorted corners as the preview, so the committed figure matches
			// what was shown.
			if(pMode == FSMODE) mCanvas.drawRect(sX, sY, eX, eY, mPaint);
			else if(pMode == FCMODE){

				RectF rf = new RectF(sX, sY, eX, eY);
				mCanvas.drawRoundRect(rf, Math.abs(sX-eX)/2, Math.abs(sY-eY)/2, mPaint);
			}
			else if(pMode == FAMODE){
				
				fillArrow(mCanvas, start.x, start.y, lastX, lastY);
			}
			else if(pMode == FLMODE){
				
				mCanvas.drawLine(start.x, start.y, lastX, lastY, mPaint);
			}
		}
		else mCanvas.drawPath(mPath, mPaint);

		return null;
	}

	/**
	 * Maps the point as touchDown does, accepts it only past moveThreshold, and extends the
	 * stroke. It returns the union of boxes around the old curve end, the last screen point and
	 * the new midpoint, or an empty rectangle when the move is too small.
	 */
	private Rect processMove(MotionEvent event) {

		float[] value = new float[9];
		float curX, curY;
		float refCurX, refCurY;
		zoomMatrix.getValues(value);

		//연필, 스탬프일때만 호출
		if(pMode == PPCMODE
		|| pMode == SFMODE
		|| pMode == SH1MODE
		|| pMode == SH2MODE
		|| pMode == SS1MODE
		|| pMode == SS2MODE
		)
		{
			curX = ((event.getX() - mIEB/2) / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X]);
			curY = ((event.getY() - mIEB/2) / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_X]);
			refCurX = event.getX() - mIEB/2;
			refCurY = event.getY() - mIEB/2;
		}
		else{ 
			curX = (event.getX() / value[Matrix.MSCALE_X] - value[Matrix.MTRANS_X] / value[Matrix.MSCALE_X]);
			curY = (event.getY() / value[Matrix.MSCALE_Y] - value[Matrix.MTRANS_Y] / value[Matrix.MSCALE_X]);
			refCurX = event.getX();
			refCurY = event.getY();
		}
		
		final float dx = Math.abs(curX - lastX);
		final float dy = Math.abs(curY - lastY);

		Rect mIRect = new Rect(); 
		// Either axis passing the threshold counts as a move.
		if (dx >= moveThreshold || dy >= moveThreshold) {

			// Once the finger really moves, touchUp will not add a tap dot.
			pFlg = false;

			//연필, 스탬프일때만 호출
			if(pMode == PPCMODE
					|| pMode == SFMODE
					|| pMode == SH1MODE
					|| pMode == SH2MODE
					|| pMode == SS1MODE
					|| pMode == SS2MODE
					)
			{
				PointF point = new PointF(curX, curY);
				mPointArray.add(point);
			}
			else{
				// Curving to the midpoint with the last point as control gives a smooth line
				// through the midpoints: last (0,0) and current (10,0) curve to (5,0).
				float cX = (lastX + curX) / 2;
				float cY = (lastY + curY) / 2;
				mPath.quadTo(lastX, lastY, cX, cY);
			}

			lastX = curX;
			lastY = curY;

			// Same border rule as touchDown, using the current scale.
			int brd = (int) (mIEB * value[Matrix.MSCALE_X]) * 2;
			if(pMode == SFMODE
			|| pMode == SH1MODE
			|| pMode == SH2MODE
			|| pMode == SS1MODE
			|| pMode == SS2MODE
			) brd *= 3;

			// Covers the end of the previous curve, which the new segment starts from.
			mIRect.set((int) mCurveEndX - brd, (int) mCurveEndY -brd,
					(int) mCurveEndX + brd, (int) mCurveEndY + brd);

			// The new curve end in screen space matches the image-space midpoint used for quadTo.
			final float refCX = (refLastX + refCurX) / 2;
			mCurveEndX = refCX;
			final float refCY = (refLastY + refCurY) / 2;
			mCurveEndY = refCY;

			mIRect.union((int) refLastX - brd, (int) refLastY - brd,
					(int) refLastX + brd, (int) refLastY + brd);

			mIRect.union((int)refCX - brd, (int)refCY - brd,
					(int)refCX + brd, (int)refCY + brd);

			refLastX = refCurX;
			refLastY = refCurY;
		}

		//연필, 스탬프인경우만 호출
		if(pMode == PPCMODE
		|| pMode == SFMODE
		|| pMode == SH1MODE
		|| pMode == SH2MODE
		|| pMode == SS1MODE
		|| pMode == SS2MODE
		) drawingPen();

		// drawingPen runs after every move, even when no point was added.
		return mIRect;
	}

	//ONTOUCH
	@Override 
    public boolean onTouch(View v, MotionEvent event) {

		// Routes events by action. Pinch handling clamps and publishes the matrix after any event
		// while zMode is ZMODE.
		Rect rect;
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:        	

			cDrawing = true;
			zMode = DMODE;
			rect = touchDown(event);
			
			// Shapes need a full redraw because the preview spans from start to the finger, not a
			// box around the finger.
			if(rect == null 
			|| pMode == FSMODE 
			|| pMode == FCMODE 
			|| pMode == FAMODE 
			|| pMode == FLMODE
			) 
			{
				invalidate();	
			}
			else invalidate(rect);
			savedZoomMatrix.set(zoomMatrix);
			break;
		case MotionEvent.ACTION_UP:

			// A gesture interrupted by a second finger skips the commit.
			if(zMode != INVALID_MODE && cDrawing){
                
				rect = touchUp(event);
				invalidate();
			}
			else invalidate();	
			// Snapshots the result of a drawing gesture; a pinch or a lifted second finger leaves
			// zMode not DMODE, so nothing is saved.
			if(zMode != ZMODE && zMode != INVALID_MODE) saveUndo();
			mPath.rewind();
			zMode = INVALID_MODE;
			break;
		// Lifting one finger ends the gesture; the remaining finger does not resume drawing.
		case MotionEvent.ACTION_POINTER_UP:
			zMode = INVALID_MODE;
			break;
		// Hides the preview; zooming starts only if the fingers are more than 10 px apart,
		// otherwise zMode stays unchanged.
		case MotionEvent.ACTION_POINTER_DOWN:

			cDrawing = false;
			view.setImageMatrix(zoomMatrix);
			oDi = spacing(event);
			if(oDi > 10f){ 

				zMode = ZMODE;
				savedZoomMatrix.set(zoomMatrix);
				midPoint(mid, event);
			}

			break;
		case MotionEvent.ACTION_MOVE:

			if(zMode == DMODE){

				rect = touchMove(event);
				if(rect == null
				|| pMode == FSMODE
				|| pMode == FCMODE
				|| pMode == FAMODE
				|| pMode == FLMODE
				) invalidate();
				else invalidate(rect);
			}
			else if(zMode == ZMODE){ 

				// Scale is taken against the distance at pinch start and applied to the saved
				// matrix, so it does not compound: 200 px growing to 300 px gives 1.5.
				float di = spacing(event);
				float scale = di / oDi;
				zoomMatrix.set(savedZoomMatrix);
				zoomMatrix.postScale(scale, scale, mid.x, mid.y);

				float[] value = new float[9];
				zoomMatrix.getValues(value);
				float turnX, turnY;
				oMid.set(mid);
				float x = event.getX(0)+event.getX(1);
				float y = event.getY(0)+event.getY(1);
				// Pan equals the midpoint shift divided by the current scale and doubled, applied
				// to both matrices so that later scaling starts from the shifted base.
				turnX  = x/2 - oMid.x;
				turnX = (turnX / value[Matrix.MSCALE_X]) * 2;
				turnY  = y/2 - oMid.y;
				turnY = (turnY / value[Matrix.MSCALE_Y]) * 2;
				mid.set(oMid.x + turnX, oMid.y + turnY);
				zoomMatrix.postTranslate(turnX, turnY);
				savedZoomMatrix.postTranslate(turnX, turnY);
			}
			break;
		}  

		//ZOOMIN OUTの時のみ呼出
		if(zMode == ZMODE){

			// Runs after every event while zooming, including the pointer-down that starts it.
			adjustZoom(zoomMatrix, view);
			view.setImageMatrix(zoomMatrix);

			if(listener != null) listener.onChangeScaleMatrix(zoomMatrix);
		}

		return true;
	}

	/**
	 * Each helper returns a new PointF and leaves its inputs unchanged.
	 */
	public PointF ccpAdd(PointF p1, PointF p2) {
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }
    
    public PointF ccpSub(PointF p1, PointF p2) {
        return new PointF(p1.x - p2.x, p1.y - p2.y);
    }
    
    public PointF ccpMult(PointF p, float s) {
        return new PointF(p.x * s, p.y * s);
    }
    
    public float ccpDot(PointF p1, PointF p2) {
        return p1.x * p2.x + p1.y * p2.y;
    }
    
    public float ccpLengthSQ(PointF p) {
        return ccpDot(p, p);
    }
    
    public float ccpLength(PointF p) {
        return (float) Math.sqrt(ccpLengthSQ(p));
    }
    
    /**
     * Euclidean distance between the two points.
     */
    public float ccpDistance(PointF p1, PointF p2) {
        return ccpLength(ccpSub(p1, p2));
    }
}
