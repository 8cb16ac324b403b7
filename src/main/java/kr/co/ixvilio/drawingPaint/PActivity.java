/*
 * Runs a drawing screen with a background ImageView and a drawing board stacked in one layout; a
 * sketch background sits above the board, all other backgrounds below it. Toolbar buttons switch
 * between a color bar, a width seekbar and the eraser, keeping at most one of cFlag, wFlag and
 * eFlag on. Zoom and the quarter-size preview build one Matrix and apply it to the board and the
 * background together, so strokes stay aligned with the image. Backgrounds come back from child
 * activities either as the file tmp_Photo.png (camera, gallery, map, template) or as a drawable
 * name (sketch, background picture). Saving or sending captures the board area, writes a
 * thumbnail, the drawing PNG and the photo file, records the memo in the shared database and
 * finishes with a result. The helper views' listeners are static fields, and onDestroy clears all
 * six.
 */
package kr.co.ixvilio.drawingPaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.ixvilio.drawingBackground.BackgroundActivity;
import kr.co.ixvilio.drawingDB.MemoDBAdapter;
import kr.co.ixvilio.drawingMap.MapActivity;
import kr.co.ixvilio.drawingShop.ShopActivity;
import kr.co.ixvilio.drawingSketch.SketchActivity;
import kr.co.ixvilio.drawingTemplate.TemplateActivity;
import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * Keeps all editing state in instance fields and passes it to the board and the helper views. The
 * static mode codes are the values sent to paintBoard.changePenMode and switched on in
 * updatePenTypeIcon: brush modes use 0–6, stamp modes 20–24 and shape modes 40–43, and -1 is
 * reserved for opening the shop, so the groups never collide.
 */
public class PActivity extends Activity {
	
	// 펜의 종류
	private static final int PPMODE = 0;	// 붓터치
	private static final int PCMODE = 1;	// 크레용
	private static final int PMMODE = 2;	// 형광펜
	private static final int PPCMODE = 3;	// 연필
	private static final int POMODE = 4;	// 아웃라인
	private static final int PNMODE = 5;	// 네온
	private static final int PAMODE = 6;	// 에어브러시
	
	// 펜의 타입
	private static final int SFMODE = 20;	// 꽃 스탬프 펜
	private static final int SS1MODE = 21;	// 별 스탬프1 펜
	private static final int SS2MODE = 22;	// 별 스탬프2 펜
	private static final int SH1MODE = 23;	// 하트 스탬프1 펜
	private static final int SH2MODE = 24;	// 하트 스탬프2 펜
	
	// 도형 모드
	private static final int FSMODE = 40;	// 사각형 도형 펜
	private static final int FCMODE = 41;	// 원 도형 펜
	private static final int FAMODE = 42;	// 화살표 도형 펜
	private static final int FLMODE = 43;	// 직선 도형 펜
	
	// 펜 구매 모드
	private static final int PPURMODE = -1;	// 펜 상점으로 이동
	
	// 저장되는 이미지 타입
	private static final int JPEG_TYPE = 0;
	/**
	 * SaveBitmapToFileCache branches on these two values only; any other value still creates or
	 * truncates the file but writes no image data.
	 */
	private static final int PNG_TYPE = 1;
	
	// Bitmap 
	Bitmap pBitmap = null;
	/**
	 * rBitmap holds the last decoded background source and resized holds its scaled or cropped
	 * copy; either can back the background drawable, and onDestroy recycles both. pBitmap is the
	 * tinted pen icon, rebuilt on every updatePenTypeIcon call.
	 */
	Bitmap rBitmap = null;
	Bitmap resized = null;
	/**
	 * Set only in onCreate when restoring from a saved instance; onWindowFocusChanged draws it
	 * onto the board once the layout has a size, then recycles it and sets it back to null.
	 */
	Bitmap savedBitmap;		// 리소스를 회수하고 난 뒤에도 이미 생성한 그림을 유지하기 위해
	
	// Save된 그림의 해상도
	int sendingResolution = 80;
	
	// 펜 좌표판의 크기
	private static int PB_WIDTH = 0;
	/**
	 * Board size in pixels. It is measured on the first window-focus event and written to the
	 * bundle for recreation. Because it is static, the value outlives a single instance. While
	 * both values are 0, getBitmapSize skips sampling and photos decode at full size.
	 */
	private static int PB_HEIGHT = 0;
	
	// Layout
	RelativeLayout pBLayout;		// 그림판, 배경이미지 Layout
	RelativeLayout paintMenuLayout;	// 서브메뉴 Layout
	RelativeLayout paintToolBarLayout;	// 하단 메뉴 Layout
	RelativeLayout penToolBarLayout;	// ColorBar, StrokeBar Layout
	
	// 그림판 관련 객체
	PBoard paintBoard;		// 그림을 그리는 좌표판
	CEView cEView;			// 커스텀 컬러 선택창(자체적으로 closeColorExView()를 호출해서 종료할것!)
	PSView penSelectView;	// 펜 타입 선택창
	CPView cPView;			// 펜 색 선택 바
	PPreview preview;		// 프리뷰
	
	// 배경이미지 관련 객체
	ImageView pTView;	// 펜 타입 이미지 View
	ImageView backgroundImg;	// 배경 이미지 View
	ImageView newImg;	// 펜스토어 새 업데이트 이미지 View
	
	// 하단 메뉴바 관련 객체
	Button previewBtn;	// 프리뷰
	Button zoomBtn;		// 확대/축소
	Button saveBtn;		// 저장
	Button penTypeBtn;	// 펜 타입 선택 창
	Button addBtn;		// 사진 추가
	
	Button colorBtn;		// 펜 색 선택
	Button widthBtn;		// 펜 스트로크 선택
	Button eraserBtn;		// 지우개
	Button deleteAllBtn;	// 전체 지우기
	Button undoBtn;			// 실행취소
	Button sendBtn;			// 카카오톡으로 보내기
	Button blackBGBtn;		// 서브메뉴 뒤의 투명한 배경 버튼
	
	// 메뉴 관련 객체
	PMView mView;				// 추가할 사진 선택창
	Button backToKakaoBtn;		// 카카오톡으로 복귀 버튼
	Button listBtn;				// 리스트 복귀 버튼
	String[] basicMenus;		// 기본 메뉴 표시 텍스트
	String[] deleteMenus;		// 이미지 삭제 메뉴 표시 텍스트
	
	// 각 기능별 상태 플래그(기능 on 상태일 때는 true)
	boolean cFlag = true;		// 펜 색 선택
	/**
	 * cFlag, eFlag and wFlag stay mutually exclusive: each pushed*Button call turns the other two
	 * off before setting its own. cFlag starts true because onCreate adds cPView to the toolbar
	 * right away.
	 */
	boolean eFlag = false;		// 지우개
	boolean wFlag = false;		// 펜 스트로크 선택
	boolean zFlag = false;		// 확대/축소
	boolean pFlag = false;		// 미리보기
	boolean deletePhotoFile = false;	// 사진 이미지의 삭제 여부를 결정
	boolean aVFlag = false;		// 배경 이미지 선택
	/**
	 * Cleared after the first focus event, so the board is measured and an existing memo's photo
	 * is loaded only once per instance, even though focus changes many times.
	 */
	boolean isFirstLoading = true;
	
	// 기타 변수들
	int mPhotoType = 0;			// 배경 이미지의 종류(0: 사진, 1: 스케치, 2: 배경 사진)
	int mColor = Color.BLACK;	// 펜의 색 선택 int값
	int mWidth = 10;			// 일반 펜 스트로크 width
	int erWidth = 15;			// 지우개 스트로크 width
	int mPenMode = PPMODE;		// 펜 타입
	
	// 다른 화면으로 이동해도 카카오톡 연결 정보를 유지할지 여부
	boolean remainChatPlus = false;

	// 임시 저장 변수
	String SCREEN_WIDTH = "ScreenWidth";
	/**
	 * These are the bundle keys written in onSaveInstanceState and read back in onCreate.
	 * SAVE_STATE_DRAWING is the file name under the handwriting folder that carries the drawing
	 * across recreation, because only the sizes go into the bundle.
	 */
	String SCREEN_HEIGHT = "ScreenHeight";
	String BOARD_WIDTH = "BoardWidth";
	String BOARD_HEIGHT = "BoardHeight";
	String SAVE_STATE_DRAWING = "tmp_Save_Drawing.png";
	
	// 액티비티 관련 데이터베이스 값
	int mMemoId;
	String mMemoDate;
	String mHandwritingPath;
	String mPhotoPath;
	String tmpPhotoPath;		// 스케치나 배경 사진을 선택했을 때의 리소스 이름
	String mThumbnailPath;
	String mMemoMode;
	
	/**
	 * A single SeekBar is shared by the pen-width mode and the eraser. It is added to and removed
	 * from penToolBarLayout rather than recreated, and MyOnSeekBarChangeListener checks eFlag to
	 * decide which width a change belongs to.
	 */
	private SeekBar seekBar;

	/**
	 * Builds the screen in a fixed order. It restores or cleans temporary files, picks a layout by
	 * screen width and stacks the background image under the board. It then creates the color bar
	 * and width seekbar, wires every button, and finally loads an existing memo when the mode is
	 * MODE_MODIFY.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// savedInstance가 있으면 예외적인 상황
		if (savedInstanceState != null) {
			// Folder paths are rebuilt before FOLDER_HANDWRITING is read on the next lines, so the
			// temporary drawing is looked up in the same folder onSaveInstanceState wrote it to.
			setImageAndDataFolderName();
			BasicInfo.screenWidth = savedInstanceState.getInt(SCREEN_WIDTH);
			BasicInfo.screenHeight = savedInstanceState.getInt(SCREEN_HEIGHT);
			PB_WIDTH = savedInstanceState.getInt(BOARD_WIDTH);
			PB_HEIGHT = savedInstanceState.getInt(BOARD_HEIGHT);
			File tmpFile = new File(BasicInfo.FOLDER_HANDWRITING+SAVE_STATE_DRAWING);
			if (tmpFile.exists()) {
				// Only decoded here, not drawn: the board has no measured size yet, so
				// onWindowFocusChanged applies savedBitmap later. The file is deleted right after
				// reading, so it is used once.
				savedBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_HANDWRITING+SAVE_STATE_DRAWING);
				tmpFile.delete();
			}
		}
		// 아닌경우는 이전에 생성된 tmp파일을 삭제
		else {
			// A leftover photo from an earlier session is removed on a fresh start.
			// onActivityResult and insertPhotoForImageType treat the mere existence of
			// tmp_Photo.png as a newly chosen photo.
			File tmpFile = new File(BasicInfo.FOLDER_PHOTO+"tmp_Photo.png");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		
		// 화면 너비별 다른 레이아웃 적용
		if (BasicInfo.screenWidth >= 800) {
			// Width thresholds: 800 or more uses paint_800, below 720 uses paint_480, and 720 to
			// 799 uses the default layout. For example, a width of 768 loads R.layout.paint.
			setContentView(R.layout.paint_800);
		}
		else if (BasicInfo.screenWidth < 720) {
			setContentView(R.layout.paint_480);
		}
		else {
			setContentView(R.layout.paint);
		}
		
		basicMenus = new String[] {getResources().getString(R.string.install_kakaotalk)};
		// Item order is relied on by pushedDeleteAllButton: index 0 clears drawing and background,
		// 1 clears only the background, and 2 clears only the drawing.
		deleteMenus = new String[] {getResources().getString(R.string.delete_all), 
				getResources().getString(R.string.delete_background), getResources().getString(R.string.delete_image)};
		
		// Layout 연결
		pBLayout = (RelativeLayout)findViewById(R.id.paintBoardLayout);
		
		// 배경 이미지 생성 및 그림판 생성 후 연결
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The background view is added before the board so the board draws on top of it.
		// ScaleType.MATRIX lets zoom and preview set the same Matrix on both views.
		backgroundImg = new ImageView(this);
		backgroundImg.setLayoutParams(params);
		backgroundImg.setScaleType(ImageView.ScaleType.MATRIX);
		pBLayout.addView(backgroundImg);

		paintBoard = new PBoard(this);
		paintBoard.setLayoutParams(params);
		paintBoard.changePaintColor(mColor);
		paintBoard.changePaintWidth(mWidth);
		pBLayout.addView(paintBoard);
		
		// The board reports its zoom matrix through this static listener. The listener keeps this
		// activity reachable until onDestroy sets it to null.
		PBoard.listener = new OnPBListener() {
			@Override
			public void onChangeScaleMatrix(Matrix matrix) {
				// A null matrix means no zoom, so it is treated as scale 1. The zoom toggle then
				// follows the scale: pinching back to exactly 1.0 turns zFlag off and shows the
				// unpressed icon, and any other scale turns it on.
				float[] value = new float[9];
				if (matrix == null) {
					value[Matrix.MSCALE_X] = 1;
					value[Matrix.MSCALE_Y] = 1;
				}
				else matrix.getValues(value);
				if(value[Matrix.MSCALE_X] == 1 && value[Matrix.MSCALE_Y] == 1) {
					if (zFlag) {
						zFlag = false;
						zoomBtn.setBackgroundResource(R.drawable.talk_paint_zoom_d);
					}
				} else {
					if (!zFlag) {
						zFlag = true;
						zoomBtn.setBackgroundResource(R.drawable.talk_paint_zoom_p);
					}
				}
				// The background and any open preview take the same matrix, so the photo stays
				// aligned with the strokes while zooming.
				backgroundImg.setImageMatrix(matrix);
				if (preview != null) {
					preview.setPreviewSize(matrix);
				}
			}
		};
		
		// 투명한 Layout 배경 버튼 선언('아무것도 안함' 상태)
		blackBGBtn = (Button)findViewById(R.id.blackBGBtn);
		blackBGBtn.setVisibility(View.INVISIBLE);
		
		// SCREEN ---------------------------------------------------------------------------------
		
		// 리소스 IO
		backToKakaoBtn = (Button)findViewById(R.id.paintBackToKakaoBtn);
		listBtn = (Button)findViewById(R.id.listBtn);
		
		// 우측 메뉴
		previewBtn = (Button)findViewById(R.id.previewBtn);
		zoomBtn = (Button)findViewById(R.id.zoomBtn);
		saveBtn = (Button)findViewById(R.id.saveBtn);
		
		// 하단 메뉴
		addBtn = (Button)findViewById(R.id.addPhotoBtn);
		
		colorBtn = (Button)findViewById(R.id.colorBtn);
		widthBtn = (Button)findViewById(R.id.widthBtn);
		eraserBtn = (Button)findViewById(R.id.eraserBtn);
		deleteAllBtn = (Button)findViewById(R.id.deleteBtn);
		undoBtn = (Button)findViewById(R.id.undoBtn);
		sendBtn = (Button)findViewById(R.id.sendBtn);
		
		// 서브메뉴
		paintMenuLayout = (RelativeLayout)findViewById(R.id.paintMenuLayout);
		
		// 하단바, 펜색선택, 두께선택
		paintToolBarLayout = (RelativeLayout)findViewById(R.id.paintToolBarLayout);
		penToolBarLayout = (RelativeLayout)findViewById(R.id.penToolBarLayout);
		
		// 펜 타입 뷰
		penTypeBtn = (Button)findViewById(R.id.penTypeBtn);
		pTView = (ImageView)findViewById(R.id.penTypeImg);
		updatePenTypeIcon();
		newImg = (ImageView)findViewById(R.id.penShopNewImg);
	
		// 펜 색 선택 뷰
		cPView = new CPView(PActivity.this);
		penToolBarLayout.addView(cPView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));		
		// Each chosen color is pushed onto an eight-slot history in the color_history preferences.
		// Slots 0–6 move down by one, the old slot 7 is overwritten, and the new color goes into
		// slot 0. Unset slots read as 0.
		CPView.listener = new OnCPViewListener() {
			@Override
			public void onColorSelected(String cString) {
				// Color.parseColor takes strings such as "#FF0000" and throws
				// IllegalArgumentException on anything it cannot parse, before mColor or the board
				// changes.
				mColor = Color.parseColor(cString);
				paintBoard.changePaintColor(mColor);
				
				// SharedPreference로 생성한 컬러 히스토리 값 저장
				SharedPreferences pref = getSharedPreferences("color_history", Activity.MODE_PRIVATE);
				// 이전 히스토리 값 데려옴
				int color0 = pref.getInt("colorHistory0", 0);
				int color1 = pref.getInt("colorHistory1", 0);
				int color2 = pref.getInt("colorHistory2", 0);
				int color3 = pref.getInt("colorHistory3", 0);
				int color4 = pref.getInt("colorHistory4", 0);
				int color5 = pref.getInt("colorHistory5", 0);
				int color6 = pref.getInt("colorHistory6", 0);
				
				// 히스토리 값을 추가
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("colorHistory7", color6);
				editor.putInt("colorHistory6", color5);
				editor.putInt("colorHistory5", color4);
				editor.putInt("colorHistory4", color3);
				editor.putInt("colorHistory3", color2);
				editor.putInt("colorHistory2", color1);
				editor.putInt("colorHistory1", color0);
				editor.putInt("colorHistory0", mColor);
				editor.commit();
				
				// Rebuilds the toolbar pen icon so its tint matches the new color.
				updatePenTypeIcon();
			}
			
			@Override
			public void onColorExSelected() {
				blackBGBtn.setVisibility(View.VISIBLE);
				// A new custom color view is created on every open and added to paintMenuLayout.
				// blackBGBtn is made visible behind it while it is open.
				cEView = new CEView(PActivity.this.getApplicationContext(), mColor);
				CEView.listener = new OnCEViewListener() {
					@Override
					public void onClickCancel() {
						blackBGBtn.setVisibility(View.INVISIBLE);
						paintMenuLayout.setVisibility(View.INVISIBLE);
						paintMenuLayout.removeView(cEView);
						// Both close paths (cancel and select) hide the overlay and menu layout,
						// detach the view and call closeColorExView before dropping the reference,
						// so the next open starts from a new instance.
						cEView.closeColorExView();
						cEView = null;
					}

					@Override
					public void onClickSelect(int color) {
						mColor = color;
						paintBoard.changePaintColor(mColor);
						
						// SharedPreference로 생성한 컬러 히스토리 값 저장
						SharedPreferences pref = getSharedPreferences("color_history", Activity.MODE_PRIVATE);
						// 이전 히스토리 값 데려옴
						int color0 = pref.getInt("colorHistory0", 0);
						int color1 = pref.getInt("colorHistory1", 0);
						int color2 = pref.getInt("colorHistory2", 0);
						int color3 = pref.getInt("colorHistory3", 0);
						int color4 = pref.getInt("colorHistory4", 0);
						int color5 = pref.getInt("colorHistory5", 0);
						int color6 = pref.getInt("colorHistory6", 0);
						
						// 히스토리 값을 추가
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("colorHistory7", color6);
						editor.putInt("colorHistory6", color5);
						editor.putInt("colorHistory5", color4);
						editor.putInt("colorHistory4", color3);
						editor.putInt("colorHistory3", color2);
						editor.putInt("colorHistory2", color1);
						editor.putInt("colorHistory1", color0);
						editor.putInt("colorHistory0", color);
						editor.commit();
						
						updatePenTypeIcon();
						
						blackBGBtn.setVisibility(View.INVISIBLE);
						paintMenuLayout.setVisibility(View.INVISIBLE);
						paintMenuLayout.removeView(cEView);
						cEView.closeColorExView();
						
						// Called only on the select path, after the history has been updated;
						// cancelling leaves the color bar's selection as it was.
						cPView.selectCustomColor();
						cEView = null;
					}
				};
				paintMenuLayout.setVisibility(View.VISIBLE);
				paintMenuLayout.addView(cEView);
			}
		};
		
		// 펜 굵기 선택 뷰(선택 시 툴바에 붙여줌)
		cFlag = true;
		seekBar = new SeekBar(this);
		// The range is 0–100, but MyOnSeekBarChangeListener raises anything below 3 to 3, so the
		// thinnest stroke is 3.
		seekBar.setMax(100);
		seekBar.setKeyProgressIncrement(1);
		seekBar.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
		seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_set_color));
		
		// 초기 펜 굵기 설정
		seekBar.setProgress(mWidth);
		
		// SCREEN ---------------------------------------------------------------------------------
		// 카카오톡으로 돌아가기 Btn OnClickListener
		backToKakaoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToKakaoTalk();
			}
		});
		// 리스트로 돌아가기 Btn OnClickListener
		listBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
		// 미리보기 Btn OnClickListener
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedPreviewButton();
			}
		});
		// 확대/축소 Btn OnClickListener
		zoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedZoomButton();
			}
		});
		// 저장 Btn OnClickListener
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before saving so that onStop, which runs as this screen finishes, keeps the
				// chat connection fields instead of clearing them.
				remainChatPlus = true;
				pushedSaveButton();
			}
		});
		
		// SCREEN ------------------------------------------------------------------------------------------------------
		// 펜 타입 아이콘 클릭 시 OnClickListener
		penTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedPenTypeButton();
			}
		});
		
		// 투명한 백그라운드(R.id.blackBGBtn) Btn OnClickListener
		blackBGBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenuView();
			}
		});
		// 배경 이미지 선택(+) Btn OnClickListener
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedAddButton();
			}
		});
		// 펜 색 선택 Btn OnClickListener
		colorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedColorButton();
			}
		});
		// 두께 선택 Btn OnClickListener
		widthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedWidthButton();
			}
		});
		// 지우개 Btn OnClickListener
		eraserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedEraserButton();
			}
		});
		// 실행취소 Btn OnClickListener
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open pen picker is removed before undoing. Its static listener is cleared
				// with it, so the removed view no longer calls back into this activity.
				if (penSelectView != null) {
					pBLayout.removeView(penSelectView);
					PSView.listener = null;	// 필수
					penSelectView = null;
				}
				paintBoard.undo();
			}
		});
		// 전체삭제 Btn OnClickListener
		deleteAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushedDeleteAllButton();
			}
		});
		// 카카오톡으로 이미지 전달 OnClickListener
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before sending, for the same reason as saving, so the finishing stop keeps
				// BasicInfo.ClientToken.
				remainChatPlus = true;
				pushedSendButton();
			}
		});	
		
		// MEMO_INPUT_MODE가 MODIFY인 경우에만 예외적으로 처리
		Intent intent = getIntent();
		// The intent must carry MEMO_INPUT_MODE, because equals is called on the extra directly.
		// Only MODE_MODIFY loads stored data here; other modes start with an empty board.
		mMemoMode = intent.getStringExtra("MEMO_INPUT_MODE");
		if (mMemoMode.equals("MODE_MODIFY")) {
			processIntent(intent);
		}
		
		// Starts an analytics session; onDestroy ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 카카오톡으로 돌아가기 버튼이 존재하지 않는 경우 탭의 버튼 구조로 전환
		if (BasicInfo.ClientToken == null) {
			RelativeLayout.LayoutParams newListParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams kakaoParam = (RelativeLayout.LayoutParams)backToKakaoBtn.getLayoutParams();
			newListParam.leftMargin = kakaoParam.leftMargin;
			newListParam.topMargin = kakaoParam.topMargin;
			
			listBtn.setLayoutParams(newListParam);
			backToKakaoBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 카카오톡 연결 정보는 다른 화면으로 이동하는 경우가 아니면 초기화
		if (BasicInfo.ClientToken != null) {
			if (!remainChatPlus) {
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
			}
		}
		remainChatPlus = false;	// 초기화
		closeMenuView();
	}
	
	// 디스크 접근 및 데이터베이스, 이미지 경로 설정
	public void setImageAndDataFolderName() {
		String photoFolder = "photo/";
		String handwritingFolder = "handwriting/";
		String thumbFolder = "thumnbnail/";
		String databaseName = "drawingtalk.db";
		
		// 앱 내장 경로(내부적으로 저장)
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 내부경로
			String localFilePath = getApplicationInfo().dataDir+"/files/";
			BasicInfo.ExternalPath = localFilePath;
			// 데이터베이스
			BasicInfo.DATABASE_NAME = localFilePath + databaseName;
			
			// 자유 그리기 이미지 저장 위치
			BasicInfo.FOLDER_HANDWRITING = localFilePath + handwritingFolder;
			
			// 배경 사진 저장 위치
			BasicInfo.FOLDER_PHOTO = localFilePath + photoFolder;
			
			// 메모 리스트 부분에서 보여줄 썸네일 이미지 저장 위치
			BasicInfo.FOLDER_THUMBNAIL = localFilePath + thumbFolder;
		}
		// 외부저장소 경로(외부적으로 저장)
		else {
			// 외부경로
			String externalPath = Environment.getExternalStorageDirectory()+"/Android/data/"+this.getPackageName()+"/cache";
			// A trailing separator is added so this path has the same form as the internal one,
			// which already ends in '/'.
			BasicInfo.ExternalPath = externalPath + File.separator;

			// 자유 그리기 이미지 저장 위치
			BasicInfo.FOLDER_HANDWRITING = BasicInfo.ExternalPath + handwritingFolder;
			
			// 배경 사진 저장 위치
			BasicInfo.FOLDER_PHOTO = BasicInfo.ExternalPath + photoFolder;
			
			// 메모 리스트 부분에서 보여줄 썸네일 이미지 저장 위치
			BasicInfo.FOLDER_THUMBNAIL = BasicInfo.ExternalPath + thumbFolder;

			// 데이터베이스
			BasicInfo.DATABASE_NAME = BasicInfo.ExternalPath + databaseName;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Screen and board sizes go into the bundle. The drawing itself is written as a
		// full-quality PNG file instead, which onCreate reads back and deletes.
		savedInstanceState.putInt(SCREEN_WIDTH, BasicInfo.screenWidth);
		savedInstanceState.putInt(SCREEN_HEIGHT, BasicInfo.screenHeight);
		savedInstanceState.putInt(BOARD_WIDTH, PB_WIDTH);
		savedInstanceState.putInt(BOARD_HEIGHT, PB_HEIGHT);
		
		// 현재 그림을 임시 저장해 주어야 한다.
		SaveBitmapToFileCache(paintBoard.getImage(), BasicInfo.FOLDER_HANDWRITING+SAVE_STATE_DRAWING, 100, PNG_TYPE);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {

		// 클래스 종료 시 각종 리소스 회수
		backgroundImg.setImageDrawable(null);
		paintBoard.recycleImage();
		if (rBitmap != null) {
			rBitmap.recycle();
			rBitmap = null;
		}
		if (pBitmap != null) {
			pBitmap.recycle();
			pBitmap = null;
		}
		if (resized != null) {
			resized.recycle();
			resized = null;
		}
		
		// The static listeners hold this screen, so they are let go with it.
		PBoard.listener = null;
		CPView.listener = null;
		CEView.listener = null;
		PSView.listener = null;
		PMView.listener = null;
		PPreview.listener = null;
		
		FlurryAgent.onEndSession(this);
		
		// 뷰 계층의 리소스 회수
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	// SCREEN #1 ------------------------------------------------------------------------------------------------------------------------------------
	// 미리보기 Btn OnClickListener
	public void pushedPreviewButton() {
		// Toggles the overview. On the first open it is sized to a quarter of the board layout in
		// each dimension and given the current drawing, background and zoom matrix. It is created
		// invisible and shown after its listener is set. Closing destroys it, so every open
		// rebuilds it from current content.
		pFlag = !pFlag;
		if (pFlag) {
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			}
			if (preview == null) {
				preview = new PPreview(this.getApplicationContext(), (pBLayout.getWidth() / 4), (pBLayout.getHeight() / 4));
				pBLayout.addView(preview);
				preview.setPreviewMainImg(paintBoard.getImage());
				preview.setPreviewBackgroundImg(backgroundImg.getDrawable(), mPhotoType);
				preview.setPreviewSize(paintBoard.getImageMatrix());
				preview.setVisibility(View.INVISIBLE);
				
				PPreview.listener = new OnPListener() {
					@Override
					public void onChangeTranslate(float xPoint, float yPoint) {
						// A drag in the preview rebuilds the zoom matrix from scratch. The current
						// scale is kept, the old translation is dropped, and the offset is
						// multiplied by scale × 4 because the preview is a quarter of the board.
						// For example, at scale 2 an xPoint of 10 becomes a translation of -80
						// pixels. The x scale factor is used for both axes.
						Matrix savedMatrix = paintBoard.getImageMatrix();
						float[] value = new float[9];
						savedMatrix.getValues(value);
						// 기존의 Translate 정보 삭제
						Matrix matrix = new Matrix();
						matrix.postScale(value[Matrix.MSCALE_X], value[Matrix.MSCALE_Y]);
						// 부모 레이아웃과의 비율만큼 이동
						// xPoint, yPoint가 '이미지크기/부모 이미지' 비율인데 '이미지크기/미리보기 이미지' 비율로 변환하여 Matrix에 적용
						matrix.postTranslate((-xPoint) * (value[Matrix.MSCALE_X] * 4), (-yPoint) * (value[Matrix.MSCALE_X] * 4));
						paintBoard.setImageMatrix(matrix);
						paintBoard.setZoomMatrix(matrix);
						backgroundImg.setImageMatrix(matrix);
					}
				};
			}
			preview.setVisibility(View.VISIBLE);
			previewBtn.setBackgroundResource(R.drawable.talk_paint_preview_d);
			paintBoard.setPreviewEnable(true);
			if (penSelectView != null) {
				penSelectView.bringToFront();
			}
		} else {
			if (preview != null) {
				preview.setVisibility(View.INVISIBLE);
				preview.closePreview();
				pBLayout.removeView(preview);
				preview = null;
			}
			previewBtn.setBackgroundResource(R.drawable.talk_paint_preview_p);
			paintBoard.setPreviewEnable(false);
		}
	}

	// 확대/축소Btn OnClickListener
	public void pushedZoomButton() {
		// Turning zoom on sets a fixed 2x scale around the board centre. On a 720x1000 board the
		// pivot is (360, 500), and that point stays in place. Turning it off passes null to the
		// image views, which resets them to identity, and gives setZoomMatrix an explicit identity
		// matrix.
		zFlag = !zFlag;
		if (zFlag) {
			Matrix matrix = new Matrix();
			float xPoint = pBLayout.getWidth() / 2;
			float yPoint = pBLayout.getHeight() / 2;
			matrix.postScale(2, 2, xPoint, yPoint);
			paintBoard.setImageMatrix(matrix);
			paintBoard.setZoomMatrix(matrix);
			backgroundImg.setImageMatrix(matrix);
			if(preview != null) preview.setPreviewSize(matrix);
			zoomBtn.setBackgroundResource(R.drawable.talk_paint_zoom_p);
			
			// 멀티터치 가이드 메시지를 전송
			String guideMsg = getResources().getString(R.string.guide_multitouch);
			Toast.makeText(getApplicationContext(), guideMsg, Toast.LENGTH_SHORT).show();
		} else {
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1, 0, 0);
			paintBoard.setImageMatrix(null);
			paintBoard.setZoomMatrix(matrix);
			backgroundImg.setImageMatrix(null);
			if(preview != null) preview.setPreviewSize(null);
			zoomBtn.setBackgroundResource(R.drawable.talk_paint_zoom_d);
		}
	}
	
	// 저장 Btn OnClickListener
	public void pushedSaveButton() {
		// Undo history is cleared and both views are reset to identity before saving, so the
		// screen capture taken in SaveMemoData shows the whole drawing unzoomed.
		paintBoard.clearUndo();
		paintBoard.setImageMatrix(null);
		backgroundImg.setImageMatrix(null);
		// 저장 작업은 AsyncTask로 처리
		new SaveMemoData().execute();
	}

	// 펜 타입 변경
	public void updatePenTypeIcon() {
		// 기본 투명한 배경
		if(mColor == Color.WHITE) penTypeBtn.setBackgroundResource(R.drawable.talk_paint_toolbar_penwbg);
		else penTypeBtn.setBackgroundResource(R.drawable.talk_paint_toolbar_penbg);
		
		// Builds the toolbar pen icon by tinting a resource with mColor. The canvas is filled with
		// the color, then the resource is drawn with DST_IN, so the color survives only where the
		// resource is opaque, weighted by its alpha. Outline and neon also load a second, untinted
		// layer.
		Bitmap tPB = null;
		Bitmap tSPB = null;
		// tPB stays null for an unrecognised mode, and tPB.getWidth below needs it, so mPenMode
		// must be one of the listed codes. PPURMODE is never stored, because the picker listener
		// handles it separately.
		switch (mPenMode) {
			case PPMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_pen);
				break;
			case PCMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_crayon);
				break;	
			case PMMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_highlighter);
				break;
			case PPCMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_pencil);
				break;
			case POMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_outline1_in);
				// For a black pen, the outline mode uses a different outer layer resource.
				if(mColor == Color.BLACK) tSPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_outline2_out2);	
				else tSPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_outline2_out);	
				break;
			case PNMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_neon2_out);
				tSPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_neon1_in);
				break;
			case PAMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_airbrush);
				break;
			case SFMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_flower);
				break;
			case SS1MODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_star1);
				break;
			case SS2MODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_star2);
				break;
			case SH1MODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_heart1);
				break;
			case SH2MODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_heart2);
				break;
			case FSMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_square);
				break;
			case FCMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_circle);
				break;
			case FAMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_arrow);
				break;
			case FLMODE:
				tPB = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_toolbar_line);
				break;
			default:
				break;
		}
		// The view lets go of the old icon before the icon is recycled, so it never draws a freed
		// bitmap.
		pTView.setImageDrawable(null);
		if(pBitmap != null) {
			pBitmap.recycle();
			pBitmap = null;
		}
		pBitmap = Bitmap.createBitmap(tPB.getWidth(), tPB.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas penCanvas = new Canvas(pBitmap);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		if(tSPB == null){
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			penCanvas.drawColor(mColor);
			penCanvas.drawBitmap(tPB, 0, 0, paint);
		} else {
			// Outline: the inner resource is tinted on a scratch bitmap. Then the untinted outer
			// layer is drawn first and the tinted inner on top, with no transfer mode. The scratch
			// bitmap is recycled right away.
			if(mPenMode == POMODE){
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				Bitmap tPenBitmap = Bitmap.createBitmap(tPB.getWidth(), tPB.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tPenCanvas = new Canvas(tPenBitmap);
				tPenCanvas.drawColor(mColor);
				tPenCanvas.drawBitmap(tPB, 0, 0, paint);
				
				paint.setXfermode(null);
				penCanvas.drawBitmap(tSPB, 0, 0, paint);
				penCanvas.drawBitmap(tPenBitmap, 0, 0, paint);
				tPenBitmap.recycle();
			} else if(mPenMode == PNMODE) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				penCanvas.drawColor(mColor);
				penCanvas.drawBitmap(tPB, 0, 0, paint);
				
				paint.setXfermode(null);
				penCanvas.drawBitmap(tSPB, 0, 0, paint);
			}
		}

		pTView.setImageBitmap(pBitmap);
		
		// The source resources are recycled once drawn; only pBitmap stays alive, until the next
		// call or onDestroy.
		if(tPB != null){
			tPB.recycle();
		}
		if(tSPB != null){
			tSPB.recycle();
		}
		
	}
	
	// SCREEN #1 ---------------------------------------------------------------------------------------------------

	// 펜 타입 아이콘 클릭 시 OnClickListener
	public void pushedPenTypeButton() {
		// 지우개 상태가 된 경우 펜 타입이 바뀌지 않도록 예외처리
		if(!eFlag) {
			// Ignored while erasing. A press while the picker is open closes it. Otherwise any
			// open preview is closed first, the purchase flags are read, and a new picker is
			// created and added to the board layout.
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			} else {
				if (pFlag) {
					preview.setVisibility(View.INVISIBLE);
					preview.closePreview();
					pBLayout.removeView(preview);
					preview = null;
					previewBtn.setBackgroundResource(R.drawable.talk_paint_preview_p);
					paintBoard.setPreviewEnable(false);
					pFlag = false;
				}
				
				// shared preference를 이용하여 펜의 종류에 따른 구매상태를 받아오고
				boolean isCrayonPurchased = false;
				boolean isHighlighterPurchased = false;
				boolean isPencilPurchased = false;
				boolean isOutlinePurchased = false;
				boolean isNeonPurchased = false;
				boolean isAirbrushPurchased = false;
				SharedPreferences pref = getSharedPreferences("in_app_pref", Activity.MODE_PRIVATE);
				// A pen counts as bought only when its stored value equals R.string.pmark. The
				// default "not_" plus that string can never match, so a missing key means not
				// bought.
				String itemP = getResources().getString(R.string.pmark);
				String crayonPurchased = pref.getString("pen_crayon_purchased_flag", "not_"+itemP);
				if(crayonPurchased.contentEquals(itemP)) isCrayonPurchased = true;
				String highlighterPurchased = pref.getString("pen_highlighter_purchased_flag", "not_"+itemP);
				if(highlighterPurchased.contentEquals(itemP)) isHighlighterPurchased = true;
				String pencilPurchased = pref.getString("pen_pencil_purchased_flag", "not_"+itemP);
				if(pencilPurchased.contentEquals(itemP)) isPencilPurchased = true;
				String outlinePurchased = pref.getString("pen_outline_purchased_flag", "not_"+itemP);
				if(outlinePurchased.contentEquals(itemP)) isOutlinePurchased = true;
				String neonPurchased = pref.getString("pen_neon_purchased_flag", "not_"+itemP);
				if(neonPurchased.contentEquals(itemP)) isNeonPurchased = true;
				String airbrushPurchased = pref.getString("pen_airbursh_purchased_flag", "not_"+itemP);
				if(airbrushPurchased.contentEquals(itemP)) isAirbrushPurchased = true;
				
				// 펜의 구매 정보와 처음 펜 뷰를 띄울 때 모드를 전달하여 현재 펜의 종류를 선택된 색으로 설정
				penSelectView = new PSView(getApplicationContext(), mPenMode, isCrayonPurchased, isHighlighterPurchased, 
						isPencilPurchased, isOutlinePurchased, isNeonPurchased, isAirbrushPurchased);
				
				PSView.listener = new OnPSViewListener() {
					@Override
					public void onPenSelected(int penType) {
						// -1 opens the shop with a "Pen" extra instead of changing the mode, and
						// remainChatPlus is set so the resulting stop keeps the chat connection.
						// Either way the picker is removed afterwards.
						if (penType == PPURMODE) {
							remainChatPlus = true;
							Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// 펜 타입 상점으로 연결시키기 위해 intent에 "Pen" 추가
							intent.putExtra("Pen", "Pen");
							startActivity(intent);
						} else {
							mPenMode = penType;
							paintBoard.changePenMode(mPenMode);
							updatePenTypeIcon();
						}
						
						pBLayout.removeView(penSelectView);
						PSView.listener = null;	// 필수
						penSelectView = null;
					}
				};
				pBLayout.addView(penSelectView);
			}
		}
	}
	
	// 배경 이미지 선택(+) Btn OnClickListener
	public void pushedAddButton() {
		// Opening the menu closes the pen picker, shows the overlay button and creates the menu
		// view if none exists. Each toggle flips aVFlag, so the next press takes the other branch.
		aVFlag = !aVFlag;
		if (aVFlag) {
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;
				penSelectView = null;
			}
			blackBGBtn.setVisibility(View.VISIBLE);
			if (mView == null) {
				mView = new PMView(getApplicationContext());
				
				PMView.listener = new OnPMViewListener() {
					@Override
					public void onMenuSelected(int menu) {
						// Menu indexes 0–5 select the six sources; any other index does nothing,
						// though remainChatPlus is still set. The camera and gallery choices both
						// write to the same tmp_Photo.png, which onActivityResult then loads.
						String photoPath = "tmp_Photo.png";
						remainChatPlus = true;
						switch (menu) {
						case 0:		// 카메라로 찍기
							FlurryAgent.logEvent("Background_Camera");
							selectedCameraMenu(photoPath);
							break;
						case 1:		// 사진 가져오기
							FlurryAgent.logEvent("Background_Album");
							selectedGalleryMenu(photoPath);
							break;
						case 2:		// 지도 보기
							FlurryAgent.logEvent("Background_Map");
							selectedMapMenu();
							break;
						case 3:		// 풍경 사진
							FlurryAgent.logEvent("Background_BgImage");
							selectedBackgroundMenu();
							break;
						case 4:		// 템플릿
							FlurryAgent.logEvent("Background_Template");
							selectedTemplateMenu();
							break;
						case 5:		// 스케치
							FlurryAgent.logEvent("Background_Sketch");
							selectedSketchMenu();
							break;
						}
					}
				};
			}
			// The menu is added each time it opens. closeMenuView removes it and drops the
			// reference, so the next open builds a new one.
			paintMenuLayout.setVisibility(View.VISIBLE);
			paintMenuLayout.addView(mView);
		}
	}

	// 펜 색 선택 Btn OnClickListener
	public void pushedColorButton() {
		// 이미 On 상태일 때는 예외처리
		if(!cFlag) {
			// 지우개와 펜의 스트로크 두께를 설정하는 버튼의 기능을 끔
			disableWidth();
			// Width and eraser are turned off first. disableEraser restores the pen width and icon
			// when the eraser was on, and the icon is then rebuilt again from the current color
			// and mode.
			disableEraser();

			updatePenTypeIcon();
			// The shop badge hidden by the eraser is shown again. newImg is null once
			// onWindowFocusChanged has removed it for a current shop version, hence the check.
			if(newImg != null)newImg.setVisibility(View.VISIBLE);
			// 선택창이 있으면 버림
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			}
			// 펜 색 선택 기능의 플래그를 true로 설정하고 해당 View를 화면에 표시
			cFlag = true;
			if (cFlag) {
				penToolBarLayout.addView(cPView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				colorBtn.setBackgroundResource(R.drawable.talk_paint_color_p);
			}
		}
	}

	// 두께 선택 Btn OnClickListener
	public void pushedWidthButton() {
		// 이미 On 상태일 때는 예외처리
		if(!wFlag) {
			// 펜 색 선택과 지우개 기능을 끔
			disableEraser();
			// Same pattern as the color button: the other two tools are turned off, then the
			// shared seekbar is added and shows the pen width last set.
			disableColor();

			updatePenTypeIcon();
			if(newImg != null)newImg.setVisibility(View.VISIBLE);
			// 선택창이 있으면 버림
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			}
			// 펜 스트로크 선택 기능의 플래그를 true로 설정하고 해당 View를 화면에 표시
			wFlag = true;
			if (wFlag) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				penToolBarLayout.addView(seekBar, params);
				widthBtn.setBackgroundResource(R.drawable.talk_paint_stroke_p);
			}		
		}
	}

	// 지우개 Btn OnClickListener
	public void pushedEraserButton() {
		// 이미 On 상태일 때는 예외처리
		if(!eFlag) {
			// 펜 색 선택과 펜의 스트로크 두께를 설정하는 버튼의 기능을 끔
			disableColor();
			// The other two tools are turned off before the eraser takes over the shared seekbar.
			disableWidth();
	
			// 펜 타입 이미지 삭제 및 지우개 이미지로 대체
			pTView.setImageResource(R.drawable.talk_paint_toolbar_eraser);
			if(newImg != null)newImg.setVisibility(View.INVISIBLE);
			// 선택창이 있으면 버림
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			}
			// 지우개 기능의 플래그를 true로 설정하고 해당 View를 화면에 표시
			eFlag = true;
			if (eFlag) {
				// 두께 설정 바를 표시
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				penToolBarLayout.addView(seekBar, params);
				paintBoard.changePaintWidth(erWidth);
				seekBar.setProgress(erWidth);
				
				paintBoard.setEraser(true);
				eraserBtn.setBackgroundResource(R.drawable.talk_paint_eraser_p);
				pTView.setImageDrawable(null);
				penTypeBtn.setBackgroundResource(R.drawable.talk_paint_toolbar_eraser);
			}
		}
	}

	// 전체 지우기Btn OnClickListener
	public void pushedDeleteAllButton() {
		if (penSelectView != null) {
			pBLayout.removeView(penSelectView);
			PSView.listener = null; // 필수
			penSelectView = null;
		}
		
		// Kept final because the dialog's click handler reads it after this method returns.
		final String complete = getResources().getString(R.string.complete_msg);
		String delete = getResources().getString(R.string.delete_msg);
		String cancel = getResources().getString(R.string.cancel_msg);
		
		AlertDialog.Builder altD = new AlertDialog.Builder(PActivity.this);
		altD.setTitle(delete);
		altD.setIcon(R.drawable.icon);
		altD.setItems(deleteMenus, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(
						PActivity.this,
						deleteMenus[which] + complete,
						Toast.LENGTH_SHORT).show();
					// 그림과 배경 이미지를 모두 삭제
					if (which == 0) {
						// 기존에 있던 이미지 삭제(사진을 삭제한다는 명령은 내려왔지만 즉시 삭제하지는 않음)
						String photoPath = "tmp_Photo.png";
						// Clearing the background deletes tmp_Photo.png at once and sets
						// deletePhotoFile. The memo's stored photo file is removed only at save
						// time by the insertPhoto methods, so leaving without saving keeps it.
						File previousFile = new File(BasicInfo.FOLDER_PHOTO + photoPath);
						if (previousFile.exists()) previousFile.delete();
						deletePhotoFile = true;
						tmpPhotoPath = "";
						paintBoard.eraseAll();
						backgroundImg.setImageDrawable(null);
						
						// 실행취소 데이터도 저장해야 한다.
						paintBoard.saveUndo();
						
						if (preview != null) {
							preview.setPreviewBackgroundImg(null, mPhotoType);
						}
					} else if (which == 1) {
						// 기존에 있던 이미지 삭제(사진을 삭제한다는 명령은 내려왔지만 즉시 삭제하지는 않음)
						String photoPath = "tmp_Photo.png";
						File previousFile = new File(BasicInfo.FOLDER_PHOTO + photoPath);
						if (previousFile.exists()) previousFile.delete();
						deletePhotoFile = true;
						tmpPhotoPath = "";
						backgroundImg.setImageDrawable(null);
						
						if (preview != null) {
							preview.setPreviewBackgroundImg(null, mPhotoType);
						}
					}
					else {
						// 캔버스를 지운다
						paintBoard.eraseAll();
						// Option 2 clears only the drawing, using the same eraseAll and saveUndo
						// pair as option 0, and leaves the background and photo files as they are.
						paintBoard.saveUndo();
					}
				}
			});
		altD.setNegativeButton(cancel, null);
		altD.show();
	}

	// 카카오톡으로 이미지 전달 OnClickListener
	public void pushedSendButton() {
		// If the chat app's package is not installed, a dialog offers its store page. Otherwise
		// zoom is reset and undo is cleared, then SendMemoData runs and finishes the screen with
		// the saved image path.
		FlurryAgent.logEvent("Send_Kakaotalk");
		// 카카오톡이 설치 되어있지 않으면 플레이 스토어로 이동
		if (!existApp("com.kakao.talk")) {
			String msg = getResources().getString(R.string.need_kakaotalk);
			String cancel = getResources().getString(R.string.cancel_msg);
			
			AlertDialog.Builder altD = new AlertDialog.Builder(PActivity.this);
			altD.setTitle(msg);
			altD.setIcon(R.drawable.icon);
			altD.setItems(basicMenus, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						setupApp("com.kakao.talk");
					}
				}
			});
			altD.setNegativeButton(cancel, null);
			altD.show();
		}
		// 카카오톡이 설치 되어있으면 카카오톡에 이미지 전달
		else {
			paintBoard.setImageMatrix(null);
			backgroundImg.setImageMatrix(null);
			paintBoard.clearUndo();
			new SendMemoData().execute();
		}
	}

	// 서브메뉴를 닫아줌
	// 알아두어야 할 점 : setVisibility의 불일치로 view를 제거하지 않고 왼족 상단으로 보내버리는 유령의 View가 생기는 현상을 대비해야 함
	public void closeMenuView() {
		// Does nothing unless the background menu is open. When it is, it also removes the pen
		// picker and any open preview, hides the overlay and menu layout, and clears
		// PMView.listener with the view.
		if (aVFlag) {
			if (penSelectView != null) {
				pBLayout.removeView(penSelectView);
				PSView.listener = null;	// 필수
				penSelectView = null;
			}
			if (pFlag) {
				preview.setVisibility(View.INVISIBLE);
				preview.closePreview();
				pBLayout.removeView(preview);
				preview = null;
				previewBtn.setBackgroundResource(R.drawable.talk_paint_preview_p);
				paintBoard.setPreviewEnable(false);
				pFlag = false;
			}
			blackBGBtn.setVisibility(View.INVISIBLE);
			paintMenuLayout.setVisibility(View.INVISIBLE);
			paintMenuLayout.removeView(mView);
			PMView.listener = null;	// 필수
			mView = null;
			aVFlag = false;
		}
	}
	// ---------------------------------------------------------------------------------------------------------
	// SCREEN #2
	
	// 카메라로 찍기 클릭 시 동작
	private void selectedCameraMenu(String photoPath) {
			// The camera app writes straight into FOLDER_PHOTO/tmp_Photo.png through EXTRA_OUTPUT
			// and returns no data. That is why onActivityResult for request 2001 looks for that
			// file.
			closeMenuView();
			
			Uri imageCaptureUri = Uri.fromFile(new File(BasicInfo.FOLDER_PHOTO + photoPath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			startActivityForResult(intent, 2001);
	}

	// 사진 가져오기 클릭 시 동작
	private void selectedGalleryMenu(String photoPath) {
			closeMenuView();
			// 크롭이미지 사이즈 설정
			int width = pBLayout.getWidth();
			int height = pBLayout.getHeight();
			
			Uri imageCaptureUri = Uri.fromFile(new File(BasicInfo.FOLDER_PHOTO, photoPath));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			// 크롭할 때 이미지 확대를 허용
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			startActivityForResult(intent, 2002);
	}
	
	/**
	 * Returns true if Wi-Fi or mobile data reports connected. Being available alone does not
	 * count, and a network type with no info counts as not connected.
	 */
	public boolean checkNetworkState() {
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isWifiAvail = false;
		boolean isWifiConn = false;
		boolean isMobileAvail = false;
		boolean isMobileConn = false;
		
		NetworkInfo ni = null;
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null) {
			isWifiAvail = ni.isAvailable();
			isWifiConn = ni.isConnected();
		}
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			isMobileAvail = ni.isAvailable();
			isMobileConn = ni.isConnected();
		}
		
		String s = "WiFi\nAvail = " +isWifiAvail+"\nConn = "+isWifiConn+"\n" +
						  "Mobile\nAvail = " +isMobileAvail
						  +"\nConn = "+isMobileConn+"\n";
		return isWifiConn || isMobileConn;
	}

	// 지도 보기 클릭 시 동작
	private void selectedMapMenu() {
		// The map needs a connection and a stored location consent, saved as "AGREE" under
		// user_agreement in PrefName. Accepting the dialog stores the consent and opens the map,
		// so the dialog appears only until the first agreement.
		boolean networkEnable = checkNetworkState();
		if(networkEnable == false){
			Toast.makeText(this, "네트워크에 연결되어 있지 않습니다. 지도 기능을 이용하려면 네트워크에 연결되어 있어야 합니다.", Toast.LENGTH_SHORT).show();
		}
		else{
			boolean placeAgreementFlag = false;
			SharedPreferences prefs = getSharedPreferences("PrefName",MODE_PRIVATE);
			String agreement = prefs.getString("user_agreement","");			
			if (agreement.contentEquals("AGREE")) {
				placeAgreementFlag = true;
			}
			
			if (placeAgreementFlag) {
				closeMenuView();
				Intent intent = new Intent(getApplicationContext(), MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 2004);
			}
			else {
				AlertDialog.Builder agreePopup = new AlertDialog.Builder(PActivity.this);
				agreePopup.setMessage("'드로잉톡'에서 지도 기능을 사용하시려면 현재위치 정보 사용에 동의하셔야 합니다. 동의하시겠습니까?");
				agreePopup.setIcon(R.drawable.icon);
				agreePopup.setPositiveButton("동의", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("user_agreement", "AGREE");
						editor.commit();
						closeMenuView();
						Intent intent = new Intent(getApplicationContext(), MapActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, 2004);
					}
				});
				
				agreePopup.setNegativeButton("취소", null);
				
				agreePopup.show();
			}
		}
	}

	// 배경 사진 선택 클릭 시 동작
	private void selectedBackgroundMenu() {
		closeMenuView();
		Intent intent = new Intent(getApplicationContext(), BackgroundActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 2005);
	}

	// 템플릿 선택 클릭 시 동작
	private void selectedTemplateMenu() {
		closeMenuView();
		// 템플릿 선택 시 실행 취소를 금지시켜야 한다.
		paintBoard.clearUndo();
		Intent intent = new Intent(getApplicationContext(), TemplateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 2006);
	}

	// 스케치 선택 클릭 시 동작
	private void selectedSketchMenu() {
		closeMenuView();
		Intent intent = new Intent(getApplicationContext(), SketchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 2008);
	}
	
	// 사진의 EXIF 정보에서 회전 각도를 구하는 메소드
	public synchronized static int GetExifOrientation(String filepath) {
		// Maps the EXIF orientation tag to a rotation in degrees: 90, 180 or 270. A missing tag,
		// an unreadable file or any other orientation value, including mirrored ones, gives 0.
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
					
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
					
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;					
				}
			}
		}

		return degree;
	}
	// 사진을 회전하는 메소드
    public synchronized static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        // Rotates about the centre. createBitmap with a matrix sizes the result to the rotated
        // bounds, so a 4000x3000 photo at 90 degrees becomes 3000x4000. The input is recycled only
        // when a new bitmap was made. For 0 degrees, a null input or OutOfMemoryError, the input
        // comes back unchanged, so callers must use the return value.
        if ( degrees != 0 && bitmap != null ) {
            Matrix m = new Matrix();
            m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if ( bitmap != rotated ) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            catch(OutOfMemoryError ex) {
                // 메모리가 부족하면 원본을 그대로 사용
            }
        }
        return bitmap;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 일반적인 경우
		if (resultCode == RESULT_OK) {
			
			// 다이렉트로 카카오톡 추천을 누른 경우 그대로 추천 플로우로 넘어가야 함
			if (data != null) {
				// If a child returns a particular PATH_SEND value, this screen passes the same
				// value up to its own caller and finishes without touching the background. Only
				// RESULT_OK reaches this code; a cancelled child changes nothing.
				String sendImgPath = data.getStringExtra("PATH_SEND");
				if (sendImgPath != null) {
					if (sendImgPath.contentEquals("RecommandToKakaotalk")) {
						Intent intent = new Intent();
						intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				}
			}
			
			// Camera, gallery, map and template all leave their image in tmp_Photo.png, so they
			// share one path. tmpPhotoPath is cleared because the background is now a file rather
			// than a drawable name.
			if (requestCode == 2002 || requestCode == 2001
					|| requestCode == 2004 || requestCode == 2006) {

				// 임시 파일로 저장된 이미지를 배경으로 적용
				File imageFile = new File(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
				if (imageFile.exists()) {
					performToPhotoImg(requestCode, imageFile);
				}
				// 임시 변수의 값을 재설정
				tmpPhotoPath = "";
			} else if (requestCode == 2008 || requestCode == 2005) {
				// 스케치를 선택한 경우 스케치 패스가 반환됨
				String imgName;
				// Sketch and background children return a drawable name instead of a file. A
				// sketch is brought above the board (type 1); a background picture goes below it
				// (type 2).
				if (requestCode == 2008) {
					imgName = data.getStringExtra("SKETCH_NAME");
					// 배경이미지가 맨 위로 올라가게 함
					backgroundImg.bringToFront();
					// 배경 사진 타입을 설정
					mPhotoType = 1;
				}
				// 그 외에는 배경 사진 패스가 반환됨
				else {
					imgName = data.getStringExtra("BACKGROUND_NAME");
					// 페인트보드가 맨 위로 올라가게 함
					paintBoard.bringToFront();
					// 배경 사진 타입을 설정
					mPhotoType = 2;
				}
				tmpPhotoPath = imgName;
				
				// 이미지의 이름으로 리소스 아이디를 찾음
				int rId = getResources().getIdentifier(imgName, "drawable", getPackageName());
				rBitmap = BitmapFactory.decodeResource(getResources(), rId);
				
				// 이미지의 사이즈를 살펴보고 펜 좌표판 크기에 맞춰서 rescaling(약간은 해상도가 떨어짐)
				if (rBitmap.getWidth() != PB_WIDTH) {
					// 리소스의 해상도를 유지하지 않고 펜 좌표판의 크기에 맞춤
					resized = Bitmap.createScaledBitmap(rBitmap, PB_WIDTH, PB_HEIGHT, true);
					Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), resized);
					backgroundImg.setImageDrawable(dr);
					if (preview != null) preview.setPreviewBackgroundImg(dr, mPhotoType);
				}
				else {
					Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), rBitmap);
					backgroundImg.setImageDrawable(dr);
					if (preview != null) preview.setPreviewBackgroundImg(dr, mPhotoType);
				}
			}
		}
	}
	
	/**
	 * Loads tmp_Photo.png as the background, decoding twice: first bounds-only for the size, then
	 * for real with the sample size from getBitmapSize. Map and template images are shown as
	 * decoded. Camera and gallery images are rotated by EXIF, scaled to cover the board and
	 * centre-cropped, and the result overwrites tmp_Photo.png so the save step stores the prepared
	 * image.
	 */
	public void performToPhotoImg(int requestCode, File imageFile) {
		// 이전에 있던 이미지 삭제
		backgroundImg.setImageDrawable(null);
		
		// 이미지 크기를 먼저 읽은 뒤 샘플링해서 불러옴
		BitmapFactory.Options options = new BitmapFactory.Options();	// 이미지 불러온다.
		options.inJustDecodeBounds = true;
		rBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO+"tmp_Photo.png", options);
		options = getBitmapSize(options);
		rBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO+"tmp_Photo.png", options);
		
		Drawable dr;
		if(requestCode == 2004 || requestCode == 2006) {
			dr = new BitmapDrawable(getApplicationContext().getResources(), rBitmap);
			backgroundImg.setImageDrawable(dr);
			if (preview != null) preview.setPreviewBackgroundImg(dr, mPhotoType);
		}
		// 나머지 경우(사진 촬영)
		else {
			// bitmap의 가로 세로를 고려해서 이미지 크기 추가설정
			int xPoint = 0;
			int yPoint = 0;
			// EXIF 회전 정보에 따라 사진을 회전
			int degree = GetExifOrientation(BasicInfo.FOLDER_PHOTO+"tmp_Photo.png");
			rBitmap = GetRotatedBitmap(rBitmap, degree);
			float widthRatio = (float)PB_WIDTH/rBitmap.getWidth();
			float heightRatio = (float)PB_HEIGHT/rBitmap.getHeight();
			// Exact fit: the rotated image is written back, so any EXIF rotation is baked into the
			// stored file.
			if (widthRatio == 1.0 && heightRatio == 1.0) {
				imageFile.delete();
				// 회전된 이미지를 다시 저장
				SaveBitmapToFileCache(rBitmap, BasicInfo.FOLDER_PHOTO+"tmp_Photo.png", 100, PNG_TYPE);
				dr = new BitmapDrawable(getApplicationContext().getResources(), rBitmap);
				backgroundImg.setImageDrawable(dr);
			} else {
				Bitmap resizedImage = null;
				// Cover scaling uses the larger ratio so both sides reach the board, then the
				// overflow is cut evenly from both ends. For a 720x1000 board and a 1440x1600
				// photo, widthRatio is 0.5 and heightRatio is 0.625. The else branch runs: width
				// becomes round(1440 × 0.625) = 900 and xPoint = (900 − 720) / 2 = 90, so 90
				// pixels are cut from each side.
				if (widthRatio > heightRatio) {
					// 이미지 비율 같게 조정하고 추가로 가로를 맞춰주고 세로를 crop
					int height = Math.round(rBitmap.getHeight() * widthRatio);
					resizedImage = Bitmap.createScaledBitmap(rBitmap, PB_WIDTH, height, true);
					yPoint = (height - PB_HEIGHT) / 2;
				}
				else {
					// 이미지 비율 같게 조정하고 추가로 세로를 맞춰주고 가로를 crop
					int width = Math.round(rBitmap.getWidth() * heightRatio);
					resizedImage = Bitmap.createScaledBitmap(rBitmap, width, PB_HEIGHT, true);
					xPoint = (width - PB_WIDTH) / 2;
				}
				if(rBitmap != null) {
					rBitmap.recycle();
					rBitmap = null;
				}
				resized = Bitmap.createBitmap(resizedImage, xPoint, yPoint, PB_WIDTH, PB_HEIGHT);
				// 잘라낸 이미지를 다시 저장
				SaveBitmapToFileCache(resized, BasicInfo.FOLDER_PHOTO+"tmp_Photo.png", 100, PNG_TYPE);
				if (resizedImage != null) resizedImage.recycle();
				dr = new BitmapDrawable(getApplicationContext().getResources(), resized);
				backgroundImg.setImageDrawable(dr);
			}
			// 프리뷰에 적용
			if (preview != null) {
				preview.setPreviewBackgroundImg(dr, mPhotoType);
			}
		}
		// 배경 이미지 타입을 사진으로 설정
		mPhotoType = 0;
		// 페인트보드가 맨 위로 올라가게 함
		paintBoard.bringToFront();
	}
	
	// 배경 이미지와 관련된 데이터를 메모 저장을 위해 불러낼 때 사용
	public void processIntent(Intent intent) {
		// Reads the stored memo's fields. A missing _ID becomes -1, which the save tasks treat as
		// "do not update", and a missing type becomes 0 (photo). PATH_HANDWRITING must be present.
		// Only the drawing is loaded now; the photo waits for onWindowFocusChanged, because it is
		// scaled to the board layout's measured size.
		mMemoId = intent.getIntExtra("_ID", -1);
		mMemoDate = intent.getStringExtra("MEMO_DATE");
		mHandwritingPath = intent.getStringExtra("PATH_HANDWRITING");
		mPhotoPath = intent.getStringExtra("PATH_PHOTO");
		mPhotoType = intent.getIntExtra("PATH_PHOTO_TYPE", 0);
 		mThumbnailPath = intent.getStringExtra("PATH_THUMB");
 		tmpPhotoPath = "";
 		setHandViewImage(mHandwritingPath);
	}
	
	// 백 버튼 눌렀을 때 동작을 구분
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back closes the innermost open layer first, in this order: pen picker, custom color
		// view, background menu. Only when none is open does it ask to leave the screen. In every
		// case the key is consumed on ACTION_DOWN.
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (penSelectView != null) {
					pBLayout.removeView(penSelectView);
					PSView.listener = null;	// 필수
					penSelectView = null;
				} else if (cEView != null) {
					blackBGBtn.setVisibility(View.INVISIBLE);
					paintMenuLayout.setVisibility(View.INVISIBLE);
					CEView.listener = null;	// 필수
					cEView.closeColorExView();
					paintMenuLayout.removeView(cEView);
					cEView = null;
				} else if (aVFlag) {
					closeMenuView();
				} else {
					backToMain();
				}
				return true;
			}
		}
		return super.onKeyDown(KeyCode, event);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// This method runs on every focus change, but this block runs once. The layout has a real
		// size only after the window is shown, so the stored photo is loaded and the board size is
		// recorded here rather than in onCreate.
		if (isFirstLoading) {
			if (mMemoMode.equals("MODE_MODIFY")) {
				setPhotoViewImage(mPhotoPath);
			}
			PB_WIDTH = pBLayout.getWidth();
			PB_HEIGHT = pBLayout.getHeight();
			isFirstLoading = false;
		}
		
		// 펜샵 업데이트 표시
    	SharedPreferences pref = getSharedPreferences("share_env", Activity.MODE_PRIVATE);
    	// The update badge is removed for good once the stored shop version equals
    	// BasicInfo.SHOP_VERSION_INFO. newImg then becomes null, which the toolbar handlers check
    	// before touching it.
    	String shopVersion = pref.getString("shop_version_info", "version");
    	if (shopVersion.contentEquals(BasicInfo.SHOP_VERSION_INFO)) {
    		paintToolBarLayout.removeView(newImg);
    		newImg = null;
    	}

		// After recreation, the photo left in tmp_Photo.png is reloaded through the gallery path
		// (request code 2002). The restored drawing is then put on the board and released, so this
		// block runs once per restore.
		if(savedBitmap != null) {
			File imageFile = new File(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
			if (imageFile.exists()) {
				performToPhotoImg(2002, imageFile);
			}
			tmpPhotoPath = "";
			paintBoard.setBitmapImage(savedBitmap);
			savedBitmap.recycle();
			savedBitmap = null;
		}
    }
	
	// 리스트로 돌아가기 클릭 시 동작
	public void backToMain() {
		// '리스트로 돌아감' 표시
		String confirmMsg = getResources().getString(R.string.back_to_list);
		String msg = getResources().getString(R.string.delete_warning);
		String cancel = getResources().getString(R.string.cancel_msg);

		AlertDialog.Builder agreePopup = new AlertDialog.Builder(PActivity.this);
		agreePopup.setMessage(msg);
		agreePopup.setIcon(R.drawable.icon);
		agreePopup.setPositiveButton(confirmMsg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						remainChatPlus = true;
						// 실행 취소 리스트 클리어
						paintBoard.clearUndo();
						
						setResult(RESULT_OK);
						finish();
					}
				});

		agreePopup.setNegativeButton(cancel, null);
		agreePopup.show();
	}

	// 카카오톡으로 돌아가기 클릭 시 동작
	public void backToKakaoTalk() {
		// '카카오톡으로 돌아가기' 표시
		String confirmMsg = getResources().getString(R.string.back_to_chatlist);
		String msg = getResources().getString(R.string.delete_warning);
		String cancel = getResources().getString(R.string.cancel_msg);

		AlertDialog.Builder agreePopup = new AlertDialog.Builder(PActivity.this);
		agreePopup.setMessage(msg);
		agreePopup.setIcon(R.drawable.icon);
		agreePopup.setPositiveButton(confirmMsg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						remainChatPlus = true;
						// 실행 취소 리스트 클리어
						paintBoard.clearUndo();
						
						Intent intent = new Intent();
						intent.putExtra("PATH_SEND", "BackToKakaotalk");
						setResult(RESULT_OK, intent);
						finish();
					}
				});

		agreePopup.setNegativeButton(cancel, null);
		agreePopup.show();
	}
	
	// 저장된 Bitmap을 불러와서 사용
	public void setPhotoViewImage(String photoPath) {
		
		// An empty path means the memo has no background, and the path must not be null. Type 0 is
		// a file in FOLDER_PHOTO, decoded with sampling and EXIF rotation; other types are
		// drawable names. Any bitmap whose width differs from the screen width is stretched to the
		// board layout's size, and a sketch (type 1) is brought above the board.
		if (photoPath.length() > 0) {
			if (mPhotoType == 0) {
				// 저장된 이미지 파일이 없으면 종료
				File previousFile = new File(BasicInfo.FOLDER_PHOTO + photoPath);
				if (!previousFile.exists()) return;
				
				// 이미지 크기를 먼저 읽은 뒤 샘플링해서 불러옴
				BitmapFactory.Options options = new BitmapFactory.Options();	// 이미지 불러온다.
				options.inJustDecodeBounds = true;
				rBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO+photoPath, options);
				options = getBitmapSize(options);
				rBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO+photoPath, options);

				int degree = GetExifOrientation(BasicInfo.FOLDER_PHOTO+"tmp_Photo.png");
				rBitmap = GetRotatedBitmap(rBitmap, degree);
			} else {
				int rId = getApplicationContext().getResources().getIdentifier(photoPath, "drawable", getApplicationContext().getPackageName());
				rBitmap = BitmapFactory.decodeResource(getResources(), rId);
			}
			
			if (rBitmap.getWidth() != BasicInfo.screenWidth) {
				resized = Bitmap.createScaledBitmap(rBitmap, pBLayout.getWidth(), pBLayout.getHeight(), true);
				Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), resized);
				backgroundImg.setImageDrawable(dr);
			} else {
				Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), rBitmap);
				backgroundImg.setImageDrawable(dr);
			}
			if (mPhotoType == 1) {
				backgroundImg.bringToFront();
			}
		}
	}

	public void setHandViewImage(String handwritingPath) {
		// The path must not be null. An empty path or a missing file leaves the board blank.
		if (handwritingPath.length() > 0) {
			// 저장된 핸드라이팅 이미지 파일이 없으면 종료
			File previousFile = new File(BasicInfo.FOLDER_HANDWRITING+ handwritingPath);
			if (!previousFile.exists()) return;
			Bitmap handBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_HANDWRITING+handwritingPath);
			paintBoard.setBitmapImage(handBitmap);
			handBitmap.recycle();
		}
	}

	public boolean existApp(String name) {
		// Looks for an exact package name match in the installed list. The
		// GET_UNINSTALLED_PACKAGES flag also lists packages removed with their data kept, so those
		// count as present too.
		List<PackageInfo> appinfo = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (int i = 0; i < appinfo.size(); i++) {
			PackageInfo pi = appinfo.get(i);
			String appname = pi.packageName;
			if (appname.compareTo(name) == 0) {
				return true;
			}
		}
		return false;
	}

	void setupApp(String mackageName) {
		// Opens the store page through a market: URI. If no activity handles it, startActivity
		// throws and a warning toast is shown instead.
		Uri marketUri = Uri.parse("market://details?id=" + mackageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		try {
			startActivity(marketIntent);
		} catch (Exception e) {
			String installMsg = getResources().getString(R.string.install_kakaotalk_warning);
			Toast.makeText(this, installMsg, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Each disable helper acts only when its flag is on, so a call while the tool is already off
	 * does nothing and never removes a view twice.
	 */
	private void disableColor() {
		if(cFlag){
			penToolBarLayout.removeView(cPView);
			colorBtn.setBackgroundResource(R.drawable.talk_paint_color_d);
			cFlag = false;
		}
	}
	
	private void disableWidth() {
		if(wFlag){
			penToolBarLayout.removeView(seekBar);
			widthBtn.setBackgroundResource(R.drawable.talk_paint_stroke_d);
			wFlag = false;
		}
	}
	
	private void disableEraser() {
		if(eFlag){
			// eFlag is cleared first, so the setProgress below is taken as a pen-width change and
			// rewrites mWidth rather than erWidth. The pen icon that the eraser replaced is
			// rebuilt at the end.
			eFlag = false;
			penToolBarLayout.removeView(seekBar);
			paintBoard.setEraser(false);
			paintBoard.changePaintWidth(mWidth);
			seekBar.setProgress(mWidth);
			eraserBtn.setBackgroundResource(R.drawable.talk_paint_eraser_d);
			
			updatePenTypeIcon();
		}
	}
	
	// 편집된 시간을 파일명으로 추가해서 동기화 시킬 수 있게 조치
	public void calcMemoDate() {
		// 월, 일, 시, 분, 초는 두 자리 수로 맞춤
		Date curDate = new Date(System.currentTimeMillis());
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTime(curDate);

		int year = curCalendar.get(Calendar.YEAR);
		int monthOfYear = curCalendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = curCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = curCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = curCalendar.get(Calendar.MINUTE);
		int second = curCalendar.get(Calendar.SECOND);

		String curYearStr = String.valueOf(year);
		String curMonthStr = String.valueOf(monthOfYear);
		String curDayStr = String.valueOf(dayOfMonth);
		String curHourStr = String.valueOf(hour);
		String curMinuteStr = String.valueOf(minute);
		String curSecondStr = String.valueOf(second);

		if (curMonthStr.length() < 2) {
			curMonthStr = "0" + curMonthStr;
		}
		if (curDayStr.length() < 2) {
			curDayStr = "0" + curDayStr;
		}
		if (curHourStr.length() < 2) {
			curHourStr = "0" + curHourStr;
		}
		if (curMinuteStr.length() < 2) {
			curMinuteStr = "0" + curMinuteStr;
		}
		if (curSecondStr.length() < 2) {
			curSecondStr = "0" + curSecondStr;
		}

		mMemoDate = curYearStr + "-" + curMonthStr + "-" + curDayStr + "-"
				+ curHourStr + "-" + curMinuteStr + "-" + curSecondStr;
	}
	
	private void insertPhotoForImageType() {
		// Used for photo backgrounds. If tmp_Photo.png exists, a new photo was chosen: in modify
		// mode the old file is deleted, then the temp file is copied to PHOTO<date>.png and
		// removed. If it does not exist, modify mode keeps the stored path unless the background
		// was cleared, and add mode stores null.
		File tmpFile = new File(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
		if (tmpFile.exists()) {
			if (mMemoMode.equals("MODE_MODIFY")) {
				File previousFile = new File(BasicInfo.FOLDER_PHOTO + mPhotoPath);
				if (previousFile.exists()) {
					previousFile.delete();
				}
			}
			mPhotoPath = "PHOTO" + mMemoDate + ".png";

			Bitmap mBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
			if (mBitmap != null) {
				SaveBitmapToFileCache(mBitmap, BasicInfo.FOLDER_PHOTO+ mPhotoPath, 100, PNG_TYPE);
			}
			tmpFile.delete();
			if(mBitmap != null) {
				mBitmap.recycle();
			}
		} else {
			if (mMemoMode.equals("MODE_MODIFY")) {
				if(deletePhotoFile){
					File previousFile = new File(BasicInfo.FOLDER_PHOTO + mPhotoPath);
					if (previousFile.exists()) {
						previousFile.delete();
					}
					mPhotoPath = null;
				}
			} else {
				mPhotoPath = null;
			}
		}
	}
	
	private void insertPhotoForOtherType() {
		// For sketch and background-picture types, the drawable name itself is stored as the photo
		// path. A non-empty tmpPhotoPath means one was chosen this session; in modify mode the
		// previously stored file is deleted first. If it is empty, the rules match the photo case:
		// keep, clear or null.
		if (tmpPhotoPath.length() != 0) {
			if (mMemoMode.equals("MODE_MODIFY")) {
				File previousFile = new File(BasicInfo.FOLDER_PHOTO + mPhotoPath);
				if (previousFile.exists()) {
					previousFile.delete();
				}
			}
			// 리소스 이름을 경로로 저장
			mPhotoPath = tmpPhotoPath;
		} else {
			if (mMemoMode.equals("MODE_MODIFY")) {
				if(deletePhotoFile){
					File previousFile = new File(BasicInfo.FOLDER_PHOTO + mPhotoPath);
					if (previousFile.exists()) {
						previousFile.delete();
					}
					mPhotoPath = null;
				}
			} else {
				mPhotoPath = null;
			}
		}
	}
	
	private void insertHandwriting() {
		// In modify mode the previous drawing file is deleted before HW<date>.png is written. If
		// the board returns no image, the path is stored as null.
		if (mMemoMode.equals("MODE_MODIFY")) {
			// 이전에 지정된 핸드라이팅 이미지 파일을 삭제
			File previousFile = new File(BasicInfo.FOLDER_HANDWRITING+ mHandwritingPath);
			if (previousFile.exists()) {
				previousFile.delete();
			}
		}
		mHandwritingPath = "HW" + mMemoDate + ".png";
		Bitmap mBitmap = paintBoard.getImage();
		if (mBitmap != null) {
			SaveBitmapToFileCache(mBitmap, BasicInfo.FOLDER_HANDWRITING+ mHandwritingPath, 100, PNG_TYPE);
		} 
		else {
			mHandwritingPath = null;
		}
	}
	
	/**
	 * Halves the capture, takes the largest centred square and saves it as a quality-50 JPEG. A
	 * 720x1000 capture becomes 360x500, so cropSize is 360 and the offset is (500 − 360) / 2 = 70,
	 * giving a 360x360 square starting at y = 70. In the else branch the same offset is applied
	 * along x.
	 */
	private void insertThumbnail(Bitmap originalImg) {
		if (mMemoMode.equals("MODE_MODIFY")) {
			File previousFile = new File(BasicInfo.FOLDER_THUMBNAIL+ mThumbnailPath);
			if (previousFile.exists()) {
				previousFile.delete();
			}
		}
		mThumbnailPath = "THUMB" + mMemoDate + ".jpg";
		
		// 원본 이미지를 가로 세로 각각 절반으로 축소
		Bitmap resizedImg = Bitmap.createScaledBitmap(originalImg, originalImg.getWidth()/2, originalImg.getHeight()/2, true);
		
		// 가로, 세로 중 더 작은 값의 정사각형 모양으로 crop
		Bitmap cropImage;
		if (resizedImg.getHeight() > resizedImg.getWidth()) {
			int cropSize = resizedImg.getWidth();
			int topPoint = (resizedImg.getHeight() - resizedImg.getWidth()) / 2;
			cropImage = Bitmap.createBitmap(resizedImg, 0, topPoint, cropSize, cropSize);
		}
		else {
			int cropSize = resizedImg.getHeight();
			int topPoint = (resizedImg.getWidth() - resizedImg.getHeight()) / 2;
			cropImage = Bitmap.createBitmap(resizedImg, topPoint, 0, cropSize, cropSize);
			
		}
		if (cropImage != null) {
			SaveBitmapToFileCache(cropImage, BasicInfo.FOLDER_THUMBNAIL+mThumbnailPath, 50, JPEG_TYPE);
		} else {
			mThumbnailPath = null;
		}
		if(resizedImg != null) {
			resizedImg.recycle();
		}
		if(cropImage != null) {
			cropImage.recycle();
		}
	}
	
	// 현재 화면 캡쳐를 리턴
	private Bitmap capturedImage() {
		// The preview and pen picker are removed first so they do not appear in the capture.
		if (preview != null) {
			preview.closePreview();
			pBLayout.removeView(preview);
			preview = null;
		}
		if (penSelectView != null) {
			pBLayout.removeView(penSelectView);
			PSView.listener = null;	// 필수
			penSelectView = null;
		}
		// 상단 notification Bar의 높이를 파악하기 위해
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top; // status bar height
		
		RelativeLayout boardLayout = (RelativeLayout)findViewById(R.id.paintBoardLayout);
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.paintTopBarLayout);
		RelativeLayout toolLayout = (RelativeLayout)findViewById(R.id.paintToolBarLayout);
		int width = boardLayout.getWidth();
		int height = boardLayout.getHeight();
		
		// The y offset adds the status bar height to the heights of the top bar and toolbar
		// layouts; for example, 50 + 100 + 120 gives 270. The crop then takes the board's width
		// and height from x = 0 at that offset.
		int topPoint = topLayout.getHeight() + toolLayout.getHeight() + statusBarHeight;
		View mainScreen = paintBoard.getRootView();
		mainScreen.setDrawingCacheEnabled(true);
		return Bitmap.createBitmap(mainScreen.getDrawingCache(), 0, topPoint, width, height);
	}

	/**
	 * Writes the bitmap to the path in the chosen format, using resol as quality; PNG ignores the
	 * quality value. Every failure is caught and printed, so callers are not told whether the file
	 * was written. The stream is closed in finally in all cases.
	 */
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int resol, int imgType) {
		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			
			// 타입별로 다른 방식으로 저장
			if (imgType == JPEG_TYPE) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, resol, out);
			}
			else if (imgType == PNG_TYPE) {
				bitmap.compress(Bitmap.CompressFormat.PNG, resol, out);
			}
			out.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}			
		}
	}
	
	/**
	 * Saves the memo like SaveMemoData and also writes a JPEG for sending. The screen capture, the
	 * send file and the thumbnail are made in onPreExecute on the UI thread, because they read
	 * views. doInBackground writes the drawing and photo files and the database row. onPostExecute
	 * returns the send path and finishes the screen.
	 */
	class SendMemoData extends AsyncTask<String, Integer, Integer> {
		
		private ProgressDialog mDialog = null;
		Bitmap capturedImg;
		String sendImgPath;
		
		@Override
		protected void onPreExecute() {
			// 프로그레스바
			if(mDialog == null){
				String msg = getResources().getString(R.string.send_loading);
				mDialog = new ProgressDialog(PActivity.this);
				mDialog.setMax(100);
				mDialog.setMessage(msg);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setCancelable(true);
			}
			mDialog.show();
			calcMemoDate();
			
			capturedImg = capturedImage();
			
			// Any earlier send image, matched by the same name part used for the new file below,
			// is deleted, so only the newest one stays in ExternalPath.
			File dir = new File(BasicInfo.ExternalPath);
			if(dir.isDirectory()) {
				String[] files = dir.list();
				for(int i=0;i<files.length;i++) {
					String fileName = files[i];
					if(fileName.contains("sendKakao")) {
						File previousFile = new File(BasicInfo.ExternalPath + fileName);
						if (previousFile.exists()) {
							previousFile.delete();
						}
					}
				}
			}
			sendImgPath = BasicInfo.ExternalPath + "sendKakao" + mMemoDate + ".jpg";			
			
			// 이미지 저장(전송용 이미지는 JPEG 고정)
			SaveBitmapToFileCache(capturedImg, sendImgPath, sendingResolution, JPEG_TYPE);
			insertThumbnail(capturedImg);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
						
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			// 합성 이미지를 카카오톡에 전달하고 펜 액티비티를 종료
			if(capturedImg != null) {
				capturedImg.recycle();
			}
			
			Intent intent = new Intent();
			intent.putExtra("PATH_SEND", sendImgPath);
			setResult(RESULT_OK, intent);
			finish();
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// 핸드라이팅(펜 데이터) 저장
			try {
				insertHandwriting();
				if (mPhotoType == 0) {
					// 사진
					insertPhotoForImageType();
				} else {
					// 스케치와 배경 사진은 리소스 이름으로 저장
					insertPhotoForOtherType();
				}
			} catch (NullPointerException e) {
				mHandwritingPath = null;
				mPhotoPath = null;
			}
			
			// The database handle is shared through MainActivity's static field. It is opened here
			// if this screen started without it.
			if (MainActivity.mDatabase == null) {
				openDatabase();
			}
			
			// 데이터베이스 메시지 저장 및 갱신
			if (mMemoMode.equals("MODE_ADD")) {
				MainActivity.mDatabase.createMemo(mMemoDate, mHandwritingPath, mPhotoPath, mPhotoType, mThumbnailPath);
			} else if (mMemoMode.equals("MODE_MODIFY")) {
				if (mMemoId != -1) {
					MainActivity.mDatabase.updateNote(mMemoId, mMemoDate, mHandwritingPath, mPhotoPath, mPhotoType, mThumbnailPath);
				}
			}
			
			return 0;
		}

	}
	
	/**
	 * Follows the same steps as SendMemoData without the send image: capture and thumbnail on the
	 * UI thread, files and database row in the background, then finish with RESULT_OK and no data.
	 */
	class SaveMemoData extends AsyncTask<String, Integer, Integer> {
		
		private ProgressDialog mDialog = null;
		Bitmap capturedImg;
		
		@Override
		protected void onPreExecute() {
			// 프로그레스바
			if(mDialog == null){
				String msg = getResources().getString(R.string.save_loading);
				mDialog = new ProgressDialog(PActivity.this);
				mDialog.setMax(100);
				mDialog.setMessage(msg);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setCancelable(true);
			}
			mDialog.show();
			calcMemoDate();
			
			capturedImg = capturedImage();
			
			insertThumbnail(capturedImg);	// 썸네일 저장
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
						
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			if(capturedImg != null) {
				capturedImg.recycle();
			}

			setResult(RESULT_OK);
			finish();
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// 핸드라이팅(펜 데이터) 저장
			try {
				insertHandwriting();
				if (mPhotoType == 0) {
					// 사진
					insertPhotoForImageType();
				} else {
					// 스케치와 배경 사진은 리소스 이름으로 저장
					insertPhotoForOtherType();
				}
			} catch (NullPointerException e) {
				// As in the send task, a NullPointerException in the file steps leaves both stored
				// paths null for the database row.
				mHandwritingPath = null;
				mPhotoPath = null;
			}
			
			// 데이터베이스가 열려 있지 않으면 연다
			if (MainActivity.mDatabase == null) {
				openDatabase();
			}
			
			// 데이터베이스 메시지 저장 및 갱신
			if (mMemoMode.equals("MODE_ADD")) {
				MainActivity.mDatabase.createMemo(mMemoDate, mHandwritingPath, mPhotoPath, mPhotoType, mThumbnailPath);
			} else if (mMemoMode.equals("MODE_MODIFY")) {
				if (mMemoId != -1) {
					MainActivity.mDatabase.updateNote(mMemoId, mMemoDate, mHandwritingPath, mPhotoPath, mPhotoType, mThumbnailPath);
				}
			}
			
			return 0;
		}

	}
	
	// 펜 스트로크 굵기 조절 관련 클래스
	class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		/**
		 * Fires for user drags and for setProgress calls alike. Values below 3 are raised to 3, so
		 * 0 gives 3 while 50 stays 50. eFlag decides whether the value is the eraser width or the
		 * pen width, so any mode switch must set eFlag before calling setProgress.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 펜 굵기는 최소값만 지정
			if (progress < 3) progress = 3;
			if (eFlag) {
				erWidth = progress;
				paintBoard.changePaintWidth(erWidth);
			} else {
				mWidth = progress;
				paintBoard.changePaintWidth(mWidth);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	/**
	 * Stores the shared adapter in MainActivity.mDatabase and opens it. Both save tasks call this
	 * from doInBackground when the field is null.
	 */
	public void openDatabase() {
		// 데이터 베이스 열기
		MainActivity.mDatabase = MemoDBAdapter.getInstance(getApplicationContext());
		MainActivity.mDatabase.open();
	}

	
	// 사진을 불러올 때 펜 좌표판의 크기와 비교해서 샘플링 크기를 정한다.
	// 모든 사진은 이 메소드를 통해서만 불러와야 한다.
	public BitmapFactory.Options getBitmapSize(BitmapFactory.Options options) {
		int targetWidth = PB_WIDTH;
		int targetHeight = PB_HEIGHT; 
		// 값이 0인 경우는 샘플 사이즈 사용을 허락하지 않겠음
		if(targetWidth == 0 || targetHeight == 0) {
			options.inSampleSize = 1;
		    options.inJustDecodeBounds = false;
		}
		else {
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight)
			        >= Math.abs(options.outWidth - targetWidth);
			    // Images with fewer than 8192 pixels (outHeight × outWidth × 2 < 16384) keep the
			    // default sample size.
			    if (options.outHeight * options.outWidth * 2
			            >= 1024*16 ) {
			        // 비율 계산
			        double sampleSize = scaleByHeight
			                ? options.outHeight / targetHeight
			                : options.outWidth / targetWidth;
			        // 2의 제곱수만 사용하여 비트맵의 크기 샘플링
			        options.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
			    }
			    // The bounds-only flag must be cleared, or the caller's second decode would again
			    // return no bitmap.
			    options.inJustDecodeBounds = false;
			    options.inTempStorage = new byte[1024*16];
		}
		return options;
	}
}
