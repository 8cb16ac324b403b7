package beldatro.android.utils;

import java.util.ArrayList;

import beldatro.android.map.Coord;

/**
 * Line을 CLIP 하는 클래스이다.<br>
 * clipping은 Cohen-Sutherland 기법을 사용한다.<br>
 * 
 * <pre>
 * <code>
 * 	ClipLine clip = new ClipLine(5);
 * clip.XY[0] = new Coord(100, 100);
	clip.XY[1] = new Coord(150, 50);
	clip.XY[2] = new Coord(150, 150);
	clip.XY[3] = new Coord(100, 200);
	clip.XY[4] = new Coord(0, 50);

	ArrayList vec = clip.clip(0, 0, 8, 8);

	for (int i = 0; i < vec.size(); i++) {
		println((Coord[]) vec.get(i));
	}

 * </code>
 * </pre>
 */

public final class ClipLine {
	int AX;
	int AY;
	int BX;
	int BY;

	public Coord[] tempXY = null;
	public Coord[] XY = null;

	// 결과를 저장하는 벡터
	ArrayList vector = new ArrayList(10);

	int temppos = 0;

	// 자를 이미지의 XMIN, YMIN, XMAX, YMAX 값
	int xmin = 0;
	int ymin = 0;
	int xmax = 0;
	int ymax = 0;
	int totalpoint = 0;

	/**
	 * 자를 선의 포인트 갯수를 설정한다.
	 * 
	 * @param k
	 *            자를 선의 포인트 갯수(n각형의 n)
	 */
	public ClipLine(int k) {
		// k points make k-1 segments; the buffers are twice k so segment endpoints can be written
		// without growing them.
		totalpoint = k - 1;
		this.tempXY = new Coord[k << 1];
		this.XY = new Coord[k << 1];
	}

	/**
	 * Fills vector across calls without clearing it, and temppos carries over, so one instance
	 * should be clipped only once. Each result array is a polyline of connected, clipped segments.
	 */
	public ArrayList clip(int xmin, int ymin, int xmax, int ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
		for (int i = 0; i < totalpoint; i++) {
			AX = (int) this.XY[i].getX();
			AY = (int) this.XY[i].getY();
			BX = (int) this.XY[i + 1].getX();
			BY = (int) this.XY[i + 1].getY();

			// 인 클립인 경우
			if (inclip()) {
				if (temppos == 0) {
					if (this.tempXY[temppos] == null) {
						this.tempXY[temppos] = new Coord(AX, AY);
					} else {
						this.tempXY[temppos].setCoord(AX, AY);
					}
					temppos++;
					if (this.tempXY[temppos] == null) {
						this.tempXY[temppos] = new Coord(BX, BY);
					} else {
						this.tempXY[temppos].setCoord(BX, BY);
					}
					temppos++;
				}else{
					// A clipped segment continues the current polyline only when its start equals
					// the last stored point; otherwise the polyline is closed and a new one
					// begins.
					if(((int)this.tempXY[temppos-1].getX()==AX) && ((int)this.tempXY[temppos-1].getY()==AY)){
						if (this.tempXY[temppos] == null) {
							this.tempXY[temppos] = new Coord(BX, BY);
						} else {
							this.tempXY[temppos].setCoord(BX, BY);
						}
						temppos++;
					}else{
						Coord[] addXY = new Coord[temppos];
						for (int m = 0; m < temppos; m++) {
							addXY[m] = new Coord(tempXY[m].getX(), tempXY[m].getY());
						}
						vector.add(addXY);
						temppos = 0;
						if (this.tempXY[temppos] == null) {
							this.tempXY[temppos] = new Coord(AX, AY);
						} else {
							this.tempXY[temppos].setCoord(AX, AY);
						}
						temppos++;
						if (this.tempXY[temppos] == null) {
							this.tempXY[temppos] = new Coord(BX, BY);
						} else {
							this.tempXY[temppos].setCoord(BX, BY);
						}
						temppos++;
					}
				}
			}
		}
		
		// Flushes the last open polyline, which the loop never adds itself.
		if(temppos!=0){
			Coord[] addXY = new Coord[temppos];
			for (int m = 0; m < temppos; m++) {
				addXY[m] = new Coord(tempXY[m].getX(), tempXY[m].getY());
			}
			vector.add(addXY);
		}
		
		return vector;
	}

	/**
	 * 점이 클립 영역의 어느 쪽 바깥에 있는지 나타내는 영역 코드를 구한다.
	 */
	private int clipCode(int x, int y, int xmin, int ymin, int xmax, int ymax) {
		int c = 0;

		if (y > ymax)
			c |= 0x0001; // top
		if (y < ymin)
			c |= 0x0002; // bottom
		if (x > xmax)
			c |= 0x0004; // right
		if (x < xmin)
			c |= 0x0008; // left

		return c;
	}

	/**
	 * 현재 선분(A-B)을 클립 영역에 맞게 자르고, 영역 안에 남는 부분이 있는지 반환한다.
	 */
	private boolean inclip() {

		int dx, dy;
		int cP = clipCode(AX, AY, this.xmin, this.ymin, this.xmax, this.ymax);
		int cQ = clipCode(BX, BY, this.xmin, this.ymin, this.xmax, this.ymax);

		// Cohen-Sutherland: while either endpoint is outside, move one outside point onto a
		// crossed edge; a shared outside bit means the segment misses the window.
		while ((cP | cQ) != 0) {

			if ((cP & cQ) != 0)
				return false; // 완전히 외부에 존재한다면
			dx = BX - AX;
			dy = BY - AY;

			if (cP != 0) { // cp is outside the clip window
				// P는 외부일 경우....

				if ((cP & 0x0008) == 0x0008) {
					// 왼쪽보다 작음.
					AY += (this.xmin - AX) * dy / dx;
					AX = this.xmin;
				} else if ((cP & 0x0004) == 0x0004) {
					// 오른쪽보다 큼
					AY += (this.xmax - AX) * dy / dx;
					AX = this.xmax;
				} else if ((cP & 0x0002) == 0x0002) {
					// bottom 보다 아래임
					AX += (this.ymin - AY) * dx / dy;
					AY =  this.ymin;
				} else if ((cP & 0x0001) == 0x0001) {
					// top보다 위임
					AX += (this.ymax - AY) * dx / dy;
					AY =  this.ymax;
				}

				cP = clipCode(AX, AY, this.xmin, this.ymin, this.xmax, this.ymax);
			} else if (cQ != 0) { // cq is outside the clip window, but cp is inside
				// P는 내부, Q는 외부일 경우.

				if ((cQ & 0x0008) == 0x0008) {
					BY += (this.xmin - BX) * dy / dx;
					BX =  this.xmin;
				} else if ((cQ & 0x0004) == 0x0004) {
					BY += (this.xmax - BX) * dy / dx;
					BX =  this.xmax;
				} else if ((cQ & 0x0002) == 0x0002) {
					BX += (this.ymin - BY) * dx / dy;
					BY =  this.ymin;
				} else if ((cQ & 0x0001) == 0x0001) {
					BX += (this.ymax - BY) * dx / dy;
					BY = this.ymax;
				}

				cQ = clipCode(BX, BY, this.xmin, this.ymin, this.xmax, this.ymax);
			}
		}

		return true;
	}
}
