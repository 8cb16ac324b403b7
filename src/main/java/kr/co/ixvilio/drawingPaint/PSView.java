/*
 * Builds the drawing-tool picker panel, which has three tabs (pens, stamps, figures), a row of
 * tool buttons under each tab, and highlight images that mark the button of the current mode. The
 * constructor inflates a layout chosen by screen width and looks up every child view. It then
 * gives unpurchased pens purchase artwork and wires the click handlers. Tool buttons only report a
 * mode code through the static listener. Tab buttons swap which row is visible and place the
 * highlight. penMode is written only in the constructor, so onLayout and setSelectedPen always
 * re-open the tab for that initial mode by simulating a click on its tab button.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class PSView extends RelativeLayout
{
		/**
		 * Mode codes fall into ranges that the tab handlers and onLayout test: pens below 20,
		 * stamps from 20 up to 39, and figures from 40 up. A new pen code must therefore stay
		 * below 20 and a new stamp code below 40, or it lands on the wrong tab.
		 */
		private static final int PEN_PENCIL_MODE = 3;
		private static final int PEN_CRAYON_MODE = 1;
		private static final int PEN_MARKER_MODE = 2;
		private static final int PEN_OUTLINE_MODE = 4;
		private static final int PEN_NEON_MODE = 5;
		private static final int PEN_AIRBRUSH_MODE = 6;
		private static final int PEN_PEN_MODE = 0;		

		/**
		 * Sent instead of a pen code when a locked pen is tapped. Being negative, it also counts
		 * as a pen in the "below 20" tests.
		 */
		private static final int PEN_PURCHASE_MODE = -1;
		
		private static final int STEMP_FLOWER_MODE = 20;
		private static final int STEMP_STAR1_MODE = 21;
		private static final int STEMP_STAR2_MODE = 22;
		private static final int STEMP_HEART1_MODE = 23;
		private static final int STEMP_HEART2_MODE = 24;

		private static final int FIGURE_SQUARE_MODE = 40;		
		private static final int FIGURE_CIRCLE_MODE = 41;		
		private static final int FIGURE_ARROW_MODE = 42;		
		private static final int FIGURE_LINE_MODE = 43;
		
		/**
		 * Static, so every PSView instance shares one receiver. It must be assigned before any
		 * tool button is clicked, because each handler calls it without checking for null.
		 */
		public static OnPSViewListener listener;
		
		/**
		 * Purchase flags copied from the constructor arguments. They decide both the button
		 * artwork set during construction and which code a click sends.
		 */
		boolean isCrayonPurchased = false;
		boolean isHighlighterPurchased = false;
		boolean isPencilPurchased = false;
		boolean isOutlinePurchased = false;
		boolean isNeonPurchased = false;
		boolean isAirbrushPurchased = false;
		
		/**
		 * The mode whose button gets the highlight. Only the constructor writes it, so tool clicks
		 * never move it.
		 */
		int penMode = PEN_PEN_MODE;
		
        // 펜 선택 레이아웃
        LinearLayout penTypeSelectLayout;
        
        // 펜 / 스탬프 버튼
        Button penToolBtn;
        Button stempToolBtn;
        Button figureToolBtn;
        
        // 펜 메뉴 버튼
        RelativeLayout penToolLayout;
        Button penBtn;
        Button pencilBtn;
        Button crayonBtn;
        Button markerBtn;
        Button outlineBtn;
        Button neonBtn;
        Button airbrushBtn;
        
        // 스탬프 메뉴 버튼
        RelativeLayout stempToolLayout;
        Button flowerBtn;
        Button star1Btn;
        Button star2Btn;
        Button heart1Btn;
        Button heart2Btn;

        // 도형 메뉴 버튼
        RelativeLayout figureToolLayout;
        Button squareBtn;
        Button circleBtn;
        Button arrowBtn;
        Button lineBtn;        
        
        // 펜/스탬프 버튼의 선택시 나타날 이미지
        ImageView selectedPenImg;
        ImageView selectedStempImg;            	
    	
    	
	/**
	 * PenMode is one of the codes above. The six booleans are purchase flags in this order:
	 * crayon, highlighter, pencil, outline, neon, airbrush.
	 */
	public PSView(Context context, int PenMode, boolean crayonP, boolean highlighterP, boolean pencilP, boolean outlineP, boolean neonP, boolean airbrushP)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Screens narrower than 720 pixels get the _480 layout. Both layouts must declare every id
		// looked up below, or findViewById returns null and the later calls fail.
		if(BasicInfo.screenWidth < 720)
		{
			// attachToRoot is true, so the inflated views become children of this RelativeLayout
			// and the findViewById calls on this view can reach them.
			inflater.inflate(R.layout.paint_sub_penselector_480, this, true);
		}
		else
		{
			inflater.inflate(R.layout.paint_sub_penselector, this, true);
		}	
		
		penMode = PenMode;

		
		// 팬 선택 레이아웃
		penTypeSelectLayout = (LinearLayout)findViewById(R.id.penTypeSelectLayout);
		penToolBtn = (Button)findViewById(R.id.penToolBtn);
		stempToolBtn = (Button)findViewById(R.id.stempToolBtn);
		figureToolBtn = (Button)findViewById(R.id.figureToolBtn);
		
		
		// 펜 메뉴
		penToolLayout = (RelativeLayout)findViewById(R.id.penToolLayout);
		penBtn = (Button)findViewById(R.id.penBtn);
		pencilBtn = (Button)findViewById(R.id.pencilBtn);
		crayonBtn = (Button)findViewById(R.id.crayonBtn);
		markerBtn = (Button)findViewById(R.id.markerBtn);
		outlineBtn = (Button)findViewById(R.id.outlineBtn);
		neonBtn = (Button)findViewById(R.id.neonBtn);
		airbrushBtn = (Button)findViewById(R.id.airbrushBtn);
		
		
		// 스탬프 메뉴
		stempToolLayout = (RelativeLayout)findViewById(R.id.stempToolLayout);
		flowerBtn = (Button)findViewById(R.id.flowerBtn);
		star1Btn = (Button)findViewById(R.id.star1Btn);
		star2Btn = (Button)findViewById(R.id.star2Btn);
		heart1Btn = (Button)findViewById(R.id.heart1Btn);
		heart2Btn = (Button)findViewById(R.id.heart2Btn);
		
        // 도형 메뉴 버튼
        figureToolLayout = (RelativeLayout)findViewById(R.id.figureToolLayout);
        squareBtn = (Button)findViewById(R.id.squareBtn);
        circleBtn = (Button)findViewById(R.id.circleBtn);
        arrowBtn = (Button)findViewById(R.id.arrowBtn);
        lineBtn = (Button)findViewById(R.id.lineBtn);    
		
		// 팬/스탬프 버튼에서의 선택 이미지
		selectedPenImg = (ImageView)findViewById(R.id.selectedPenBtn);
		selectedStempImg = (ImageView)findViewById(R.id.selectedStempBtn);
		
		
		//구매권 설정
		isCrayonPurchased = crayonP;
		isHighlighterPurchased = highlighterP;
		isPencilPurchased = pencilP;
		isOutlinePurchased = outlineP;
		isNeonPurchased = neonP;
		isAirbrushPurchased = airbrushP;
		
		
		//구매권이 없은 경우의 처리를 해준다.
		if(isCrayonPurchased == false)
		{
			crayonBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_crayon_purchase);
		}
		if(isHighlighterPurchased == false)
		{
			markerBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_highlighter_purchase);
		}
		if(isPencilPurchased == false)
		{
			pencilBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_pencil_purchase);
		}
		if(isOutlinePurchased == false)
		{
			outlineBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_outline_purchase);
		}
		if(isNeonPurchased == false)
		{
			neonBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_neon_purchase);
		}
		if(isAirbrushPurchased == false)
		{
			airbrushBtn.setBackgroundResource(R.drawable.talk_paint_pentype_pen_airbrush_purchase);
		}
		

		//펜 버튼 클릭
		penToolBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A code below 20 means a pen; for example, penMode 3 puts the highlight over
				// pencilBtn. For a stamp or figure mode, both highlights are hidden so nothing in
				// the pen row looks selected.
				if(penMode < STEMP_FLOWER_MODE)
				{
					selectedPenImg.setVisibility(View.VISIBLE);
					selectedStempImg.setVisibility(View.INVISIBLE);
					
					if(penMode == PEN_PEN_MODE) //기본펜 선택
					{
						// layout() sets the image bounds directly without requesting a layout. The
						// position therefore lasts only until the next layout pass, which is why
						// onLayout calls setSelectedPen again.
						selectedPenImg.layout(penBtn.getLeft(), penBtn.getTop(), penBtn.getRight(), penBtn.getBottom());
					}
					else if(penMode == PEN_PENCIL_MODE)
					{
						selectedPenImg.layout(pencilBtn.getLeft(), pencilBtn.getTop(), pencilBtn.getRight(), pencilBtn.getBottom());
					}
					else if(penMode == PEN_CRAYON_MODE)
					{
						selectedPenImg.layout(crayonBtn.getLeft(), crayonBtn.getTop(), crayonBtn.getRight(), crayonBtn.getBottom());
					}
					else if(penMode == PEN_MARKER_MODE)
					{
						selectedPenImg.layout(markerBtn.getLeft(), markerBtn.getTop(), markerBtn.getRight(), markerBtn.getBottom());
					}
					else if(penMode == PEN_OUTLINE_MODE)
					{
						selectedPenImg.layout(outlineBtn.getLeft(), outlineBtn.getTop(), outlineBtn.getRight(), outlineBtn.getBottom());
					}
					else if(penMode == PEN_NEON_MODE)
					{
						selectedPenImg.layout(neonBtn.getLeft(), neonBtn.getTop(), neonBtn.getRight(), neonBtn.getBottom());
					}
					else if(penMode == PEN_AIRBRUSH_MODE)
					{
						selectedPenImg.layout(airbrushBtn.getLeft(), airbrushBtn.getTop(), airbrushBtn.getRight(), airbrushBtn.getBottom());
					}				
				}
				else
				{
					selectedPenImg.setVisibility(View.INVISIBLE);
					selectedStempImg.setVisibility(View.INVISIBLE);
				}
				
				// The panel background shows which tab is active. The three tool rows are toggled
				// so that only one is visible at a time.
				penTypeSelectLayout.setBackgroundResource(R.drawable.talk_paint_pentype_menu_pen);
				
				penToolLayout.setVisibility(View.VISIBLE);
				stempToolLayout.setVisibility(View.INVISIBLE);
				figureToolLayout.setVisibility(View.INVISIBLE);
			}
		});

		//스탬프 툴버튼 클릭
		stempToolBtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				//스탬프 모드일 때만 선택 이미지를 표시한다.
				if(penMode >= STEMP_FLOWER_MODE && penMode < FIGURE_SQUARE_MODE)
				{
					selectedPenImg.setVisibility(View.INVISIBLE);
					selectedStempImg.setVisibility(View.VISIBLE);
					
					if(penMode == STEMP_FLOWER_MODE)  //꽃 스탬프 선택
					{
						selectedStempImg.layout(flowerBtn.getLeft(), flowerBtn.getTop(), flowerBtn.getRight(), flowerBtn.getBottom());
					}
					else if(penMode == STEMP_STAR1_MODE)
					{
						selectedStempImg.layout(star1Btn.getLeft(), star1Btn.getTop(), star1Btn.getRight(), star1Btn.getBottom());
					}
					else if(penMode == STEMP_STAR2_MODE)
					{
						selectedStempImg.layout(star2Btn.getLeft(), star2Btn.getTop(), star2Btn.getRight(), star2Btn.getBottom());
					}
					else if(penMode == STEMP_HEART1_MODE)
					{
						selectedStempImg.layout(heart1Btn.getLeft(), heart1Btn.getTop(), heart1Btn.getRight(), heart1Btn.getBottom());
					}
					else if(penMode == STEMP_HEART2_MODE)
					{
						selectedStempImg.layout(heart2Btn.getLeft(), heart2Btn.getTop(), heart2Btn.getRight(), heart2Btn.getBottom());
					}					
				}
				else //스탬프 툴버튼 눌러도 스탬프들 설정되지 않게 한다. 
				{
					selectedPenImg.setVisibility(View.INVISIBLE);
					selectedStempImg.setVisibility(View.INVISIBLE);
				}
				
				// Same visibility swap as the pen tab, but showing only the stamp row.
				penTypeSelectLayout.setBackgroundResource(R.drawable.talk_paint_pentype_menu_stemp);
				penToolLayout.setVisibility(View.INVISIBLE);
				stempToolLayout.setVisibility(View.VISIBLE);
				figureToolLayout.setVisibility(View.INVISIBLE);
			}
		});
		
        //도형 도구 버튼 클릭
		figureToolBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{ 
				// Figure buttons never get a highlight, even when penMode is a figure code.
				selectedPenImg.setVisibility(View.INVISIBLE);
				selectedStempImg.setVisibility(View.INVISIBLE);
				
				penTypeSelectLayout.setBackgroundResource(R.drawable.talk_paint_pentype_menu_figure);
				penToolLayout.setVisibility(View.INVISIBLE);
				stempToolLayout.setVisibility(View.INVISIBLE);
				figureToolLayout.setVisibility(View.VISIBLE);
			}
		});		
				
		//기본펜
		penBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//펜 선택
				listener.onPenSelected(PEN_PEN_MODE);
			}
		});
		
		//크래욘 버튼
		crayonBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Example: if the crayon is not purchased, the click sends -1 so the listener can
				// react to a locked pen; if it is purchased, it sends 1. The other five paid pens
				// follow the same pattern with their own flag and code.
				if(isCrayonPurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_CRAYON_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}
			}
		});
		
		//하이라이터
		markerBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(isHighlighterPurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_MARKER_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}
			}
		});
		
		//연필
		pencilBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(isPencilPurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_PENCIL_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}
			}
		});	
		
		//아웃라인
		outlineBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(isOutlinePurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_OUTLINE_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}				
			}
		});
		
		//네온
		neonBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(isNeonPurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_NEON_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}				
			}
		});
		
		//에어브러쉬
		airbrushBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(isAirbrushPurchased == true)
				{
					//펜 선택
					listener.onPenSelected(PEN_AIRBRUSH_MODE);
				}
				else
				{
					//구매페이지 열기
					listener.onPenSelected(PEN_PURCHASE_MODE);
				}				
			}
		});		

		//스탬프 플라워
		flowerBtn.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				//스탬프 선택
				listener.onPenSelected(STEMP_FLOWER_MODE);
			}
		});
		
		//스탬프 별1
		star1Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//스탬프 선택
				listener.onPenSelected(STEMP_STAR1_MODE);
			}
		});
		
		//스탬프 별2
		star2Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//스탬프 선택
				listener.onPenSelected(STEMP_STAR2_MODE);
			}
		});
		
		//스탬프 하트1
		heart1Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//스탬프 선택
				listener.onPenSelected(STEMP_HEART1_MODE);
			}
		});
		
		//스탬프 하트2
		heart2Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//스탬프 선택
				listener.onPenSelected(STEMP_HEART2_MODE);
			}
		});
		
		//도형 네모
		squareBtn.setOnClickListener(new OnClickListener()
		{
			// Figure codes start at 40, which sends them past both the "below 20" and "below 40"
			// tests into the figure tab.
			public void onClick(View v)
			{
				//도형 선택
				listener.onPenSelected(FIGURE_SQUARE_MODE);
			}
		});
		
		//도형 원
		circleBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//도형 선택
				listener.onPenSelected(FIGURE_CIRCLE_MODE);
			}
		});
		
		//도형 화살표
		arrowBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//도형 선택
				listener.onPenSelected(FIGURE_ARROW_MODE);
			}
		});
		
		//도형 선
		lineBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//도형 선택
				listener.onPenSelected(FIGURE_LINE_MODE);
			}
		});
		
	}
	
	/**
	 * Layout runs setSelectedPen when the bounds change and on every pass while the tool tab
	 * that matches penMode is open, so the highlight is placed again after each layout but a tab
	 * the user opened stays open. The highlight can only sit on a button once the buttons have
	 * real bounds, which they first get here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);		
		// Picks the row that penMode belongs to. For example, 41 gives figureToolLayout, 22 gives
		// stempToolLayout, and 0 gives penToolLayout.
		View penModeTab = penMode < STEMP_FLOWER_MODE ? penToolLayout : penMode < FIGURE_SQUARE_MODE ? stempToolLayout : figureToolLayout;
		// This runs after super.onLayout, so the buttons already have their final bounds when the
		// highlight copies them. If the user has opened a different tab and the bounds are
		// unchanged, it is skipped, so the user's tab stays open.
		if(changed || penModeTab.getVisibility() == View.VISIBLE) setSelectedPen();
	}
	
	/**
	 * Re-opens the tab that matches penMode by simulating a click on its tab button. This keeps
	 * all visibility and highlight logic in the tab click handlers. It is called from onLayout,
	 * and it can also be called directly once the buttons have been laid out.
	 */
	public void setSelectedPen()
	{
		// Logs the mode at info level under an empty tag on every call, which includes every
		// layout pass where the matching tab is visible.
		Log.i("", "PenMode : " + penMode);
		
		if(penMode < STEMP_FLOWER_MODE) //펜모드 선택
		{
			// performClick runs the tab handler synchronously, so the row visibility and the
			// highlight position are both updated before this method returns.
			penToolBtn.performClick();
		}
		else if(penMode >= STEMP_FLOWER_MODE && penMode < FIGURE_SQUARE_MODE)
		{
			// The first half of this test repeats the else-if; any code from 20 up to 39 reaches
			// the stamp tab.
			stempToolBtn.performClick();
		}
		else 
		{
			// Every code from 40 up, including any value outside the defined figure codes, opens
			// the figure tab with no highlight.
			figureToolBtn.performClick();
		}
	}	
}
