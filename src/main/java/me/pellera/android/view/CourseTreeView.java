/*
 * Draws a scrollable chart of courses grouped into horizontal stage bands, linking a chosen course
 * to the prerequisite courses below it and to the follow-up courses above it. onDraw draws nothing
 * until setCurrentCourse has run. setCurrentCourse places courses into per-stage row lists,
 * removes duplicate placements, gives each course a column, and records the widest column for
 * onMeasure. onDraw turns rows and columns into node rectangles in courseNodes and draws
 * connectors, nodes and stage labels; touch handling hit-tests those rectangles in content
 * coordinates offset by scrollX/scrollY. Dragging pans directly, a fling starts a short scroll
 * animation that onDraw advances, and a tap on a node reports its id to the listener.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import me.pellera.android.R;

import app.baby.EducationStage;
import app.course.Course;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTreeView extends View {
	private static final String TAG = "CourseTreeView";

	private Bitmap passedIcon;
	private Bitmap failedIcon;
	private int columnWidth;
	private int rowSpacing;
	private int rowHeight;
	private Rect nodeSize;
	/**
	 * Half of the 50dp node height, so nodes are drawn and hit-tested as stadium shapes with fully
	 * round ends.
	 */
	private float cornerRadius;
	private int connectorStrokeWidth;
	private Paint fillPaint;
	private Paint borderPaint;
	private Paint labelPaint;
	private Paint whitePaint;
	private Paint linePaint;
	private Paint accentPaint;
	/**
	 * Width of the stage label strip on the left; column 0 starts right after it.
	 */
	private float leftMargin;
	private int passedColor;
	private int failedColor;
	private int pendingColor;
	private float textSize;

	public interface OnCourseClickListener {
		void onCourseClick(Long courseId);
	}

	/**
	 * Geometry of one drawn course in content coordinates, rebuilt on every onDraw and read by
	 * line drawing and hit testing.
	 */
	private static class CourseNode {
		public RectF bounds;
		public float centerX;
		public float centerY;
	}

	/**
	 * Id of the node under the finger at ACTION_DOWN; a tap fires only when ACTION_UP lands on the
	 * same id.
	 */
	private Long selectedCourseId;
	private OnCourseClickListener courseClickListener;
	/**
	 * Content offset of the visible window; the drag and fling code keep it between 0 and measured
	 * size minus viewport size.
	 */
	private float scrollX;
	private float scrollY;
	/**
	 * Position of the previous touch event, updated after every event so each move delta is taken
	 * from the last event.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Size offered by the parent in onMeasure, i.e. the visible window; the measured content size
	 * may be larger and is then scrolled.
	 */
	private int viewportWidth;
	private int viewportHeight;
	private GestureDetector gestureDetector;

	/**
	 * Linear scroll from startPosition to endPosition over duration milliseconds, advanced by
	 * onDraw; null when no fling is running.
	 */
	private static class ScrollAnimation {
		public PointF startPosition;
		public PointF endPosition;
		public long startTime;
		public long duration;
	}

	private ScrollAnimation scrollAnimation;
	private int colorOne;
	private int colorTwo;
	private int colorPrimary;
	private int colorMiddle;
	private int colorHigh;
	private int colorFirstGrade;

	/**
	 * The six per-stage row lists in top-to-bottom drawing order, first grade at the top and age
	 * one at the bottom; this order also decides which duplicate survives and how rows are
	 * numbered in assignPrevCourseColumns.
	 */
	private List<List<Course>>[] stageRows;

	/**
	 * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
	 */
	static boolean containsPoint(PointF point, RectF bounds) {
		float x = point.x;
		float y = point.y;
		return x >= bounds.left && x < bounds.right && y >= bounds.top && y < bounds.bottom;
	}

	/**
	 * Tests a point against a rounded rectangle: first the two inner rectangles forming a cross,
	 * then the circle of the nearest corner. For a 100x50 node with radius 25 the vertical inner
	 * rectangle is empty, and the point (5,5) reaches the corner test with center (25,25): 400 +
	 * 400 = 800 exceeds 625, so it is outside.
	 */
	static boolean containsRoundedPoint(PointF point, RectF bounds, float cornerRadius) {
		float x = point.x;
		float y = point.y;
		RectF r;
		r = new RectF(bounds.left + cornerRadius, bounds.top, bounds.right - cornerRadius, bounds.bottom);
		if (containsPoint(point, r)) {
			return true;
		}
		r = new RectF(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius);
		if (containsPoint(point, r)) {
			return true;
		}

		// -1 marks that the point is in no corner zone on that axis; having missed both inner
		// rectangles, it is then outside the shape.
		float centerX = -1;
		float centerY = -1;
		// left corners
		if (x <= bounds.left + cornerRadius) {
			centerX = bounds.left + cornerRadius;
		}
		// right corners
		else if (x >= bounds.right - cornerRadius) {
			centerX = bounds.right - cornerRadius;
		}
		// top corners
		if (y <= bounds.top + cornerRadius) {
			centerY = bounds.top + cornerRadius;
		}
		// bottom corners
		else if (y >= bounds.bottom - cornerRadius) {
			centerY = bounds.bottom - cornerRadius;
		}
		if (centerX < 0 || centerY < 0) {
			return false;
		}
		return Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) <= Math.pow(cornerRadius, 2);
	}

	/**
	 * Orders lists by size, largest first, so assignPrevCourseColumns places the longest
	 * prerequisite paths before shorter ones.
	 */
	private class RowSizeComparator implements Comparator<List<Course>> {

		@Override
		public int compare(List<Course> lhs, List<Course> rhs) {
			int lhsSize = lhs.size();
			int rhsSize = rhs.size();
			if (lhsSize < rhsSize) {
				return 1;
			}
			if (lhsSize == rhsSize) {
				return 0;
			}
			return -1;
		}
	}

	/**
	 * Breaks a label into lines that fit inside a rounded node, one character at a time, and
	 * positions them. layoutText appends to the lines already held, so drawCourseNode creates a
	 * fresh instance for each node.
	 */
	private static class TextLayouter {
		/**
		 * One line of text with its measured glyph size and, after alignLines, its top-left
		 * position.
		 */
		static class TextLine {
			String text;
			float x;
			float y;
			float width;
			float height;

			public TextLine() {

			}

			/**
			 * Field-by-field copy used by copyLines so that fitLines can roll back a failed
			 * attempt.
			 */
			public TextLine(TextLine other) {
				text = other.text;
				x = other.x;
				y = other.y;
				width = other.width;
				height = other.height;
			}
		}

		public TextLayouter() {
			lines = new ArrayList<TextLayouter.TextLine>();
		}

		private List<TextLine> lines;

		public static enum Alignment {
			Left,
			Center,
		}

		TextLine newLine() {
			TextLine line = new TextLine();
			line.text = "";
			return line;
		}

		/**
		 * Deep copy, so changes made to lines during a fitLines attempt do not reach the saved
		 * state.
		 */
		private List<TextLine> copyLines() {
			List<TextLayouter.TextLine> copy = new ArrayList<TextLayouter.TextLine>();
			for (int i = 0; i < lines.size(); i++) {
				copy.add(new TextLayouter.TextLine(lines.get(i)));
			}
			return copy;
		}

		private void alignLines(RectF bounds, Alignment alignment) {
			float totalHeight = 0;
			for (int i = 0; i < lines.size(); i++) {
				TextLine line = lines.get(i);
				totalHeight += line.height;
			}
			float y = bounds.top + (bounds.height() - totalHeight) / 2;
			for (int i = 0; i < lines.size(); i++) {
				TextLine line = lines.get(i);
				if (alignment == Alignment.Center) {
					line.x = bounds.left + (bounds.width() - line.width) / 2;
				} else {
					line.x = bounds.left;
				}
				line.y = y;

				y += line.height;
			}
		}

		/**
		 * Sizes come from getTextBounds, the tight glyph box, so a line's height depends on its
		 * characters rather than on the font's full line height.
		 */
		private static void measureLines(List<TextLine> lines, Paint paint) {
			Rect r = new Rect();
			for (int i = 0; i < lines.size(); i++) {
				TextLine line = lines.get(i);
				String lineText = line.text;
				paint.getTextBounds(lineText, 0, lineText.length(), r);
				line.width = r.width();
				line.height = r.height();
			}
		}

		/**
		 * Repeatedly checks that the stacked lines fit: their total height within bounds, and for
		 * each line a point at its top and one at its bottom inside the rounded shape. A line that
		 * sticks out passes its last character to the front of the next line, creating one if
		 * needed, and the whole check reruns. Returns false and restores the lines as they were on
		 * entry when the height overflows or a one-character line still sticks out.
		 */
		private boolean fitLines(RectF bounds, float cornerRadius, Paint paint, Alignment alignment) {
			List<TextLine> original = copyLines();
			boolean result = true;
			for (boolean doLoop = true; doLoop;) {
				doLoop = false;

				float totalHeight = 0;
				for (int i = 0; i < lines.size(); i++) {
					TextLine line = lines.get(i);
					totalHeight += line.height;
				}

				if (bounds.height() < totalHeight) {
					result = false;
					break;
				}

				// Lines are checked from the vertically centered top, the same y positions
				// alignLines assigns later.
				float y = bounds.top + (bounds.height() - totalHeight) / 2;
				PointF p;
				for (int i = 0; i < lines.size(); i++) {
					TextLine line = lines.get(i);

					if (alignment == Alignment.Center) {
						p = new PointF(bounds.left + (bounds.width() - line.width) / 2, y);
					} else {
						p = new PointF(bounds.left + line.width, y);
					}
					if (!containsRoundedPoint(p, bounds, cornerRadius)
							|| !containsRoundedPoint(new PointF(p.x, p.y + line.height), bounds, cornerRadius)) {
						// A single character cannot be split further, so the text cannot be
						// fitted.
						if (line.text.length() == 1) {
							result = false;
							break;
						} else {
							// under flow
							if (i == lines.size() - 1) {
								// The last line has no successor, so a new empty line is appended
								// to receive the moved character.
								TextLine underflowLine = newLine();
								lines.add(underflowLine);
							}
							TextLine nextLine = lines.get(i + 1);
							// Example: an overflowing line "Maths" becomes "Math" and the next
							// line gains "s" at its front.
							nextLine.text = line.text.substring(line.text.length() - 1) + nextLine.text;
							line.text = line.text.substring(0, line.text.length() - 1);
							// then measure them all
							measureLines(lines, paint);
							// and re-check in while loop
							doLoop = true;
							break;
						}
					}

					y += line.height;
				}
			}

			// lines is replaced by the copy taken on entry, which still holds the character
			// layoutText just appended; layoutText strips it afterward.
			if (!result) {
				lines = original;
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Appends "..." to the last line and, while the centered last line does not fit the
		 * rounded shape, drops the ellipsis plus one more character and tries again. Example:
		 * "Music..." failing becomes "Musi", then "Musi..." is measured again.
		 */
		private void ellipsizeLastLine(RectF bounds, float cornerRadius, Paint paint) {
			for (boolean doLoop = true; doLoop;) {
				doLoop = false;
				TextLine line = lines.get(lines.size() - 1);
				line.text += "...";
				Rect r = new Rect();
				paint.getTextBounds(line.text, 0, line.text.length(), r);
				line.width = r.width();
				line.height = r.height();

				float totalHeight = 0;
				for (int i = 0; i < lines.size(); i++) {
					TextLine l = lines.get(i);
					totalHeight += l.height;
				}

				float y = bounds.top + (bounds.height() - totalHeight) / 2;
				for (int i = 0; i < lines.size(); i++) {
					TextLine l = lines.get(i);
					if (i == lines.size() - 1) {
						PointF p = new PointF(bounds.left + (bounds.width() - l.width) / 2, y);
						if (!containsRoundedPoint(p, bounds, cornerRadius)
								|| !containsRoundedPoint(new PointF(p.x, p.y + l.height), bounds, cornerRadius)) {
							l.text = l.text.substring(0, l.text.length() - 3 - 1);
							doLoop = true;
							break;
						}
					} // if is not last line then skip
					y += l.height;
				}
			}
		}

		/**
		 * Grows the last line one character at a time and calls fitLines after each, which may
		 * push characters onto new lines. When a character cannot be fitted, it is removed and the
		 * last line gets an ellipsis, ending the layout. A null alignment means Center. Returns
		 * the held lines after vertical centering.
		 */
		List<TextLine> layoutText(String text, Paint paint, RectF bounds, float cornerRadius, Alignment alignment) {
			if (alignment == null) {
				alignment = Alignment.Center;
			}
			lines.add(newLine());
			int i = 0;
			while (i < text.length()) {
				TextLine line = lines.get(lines.size() - 1);
				line.text += text.substring(i, i + 1);

				Rect r = new Rect();
				paint.getTextBounds(line.text, 0, line.text.length(), r);
				line.width = r.width();
				line.height = r.height();

				if (fitLines(bounds, cornerRadius, paint, alignment)) {
					i += 1;
				} else {
					TextLine lastLine = lines.get(lines.size() - 1);
					lastLine.text = lastLine.text.substring(0, lastLine.text.length() - 1);
					// text does not fit, ellipsize the last line
					ellipsizeLastLine(bounds, cornerRadius, paint);
					break;
				}

			}

			// lines is ready
			// align lines
			alignLines(bounds, alignment);
			return lines;
		}
	}

	/**
	 * Set after the first draw, so the scroll is centered on the current course only once.
	 */
	private boolean hasCentered = false;
	/**
	 * current course is virtual
	 */
	private boolean isVirtualCurrent = false;

	/**
	 * Builds the whole layout for a course: rows per stage, duplicate removal, columns for
	 * prerequisites and then for next courses, and maxColumn for onMeasure, then requests a new
	 * layout. Every course left in a row needs a courseInfos entry, since onDraw and the max loop
	 * below read it without a null check.
	 */
	public void setCurrentCourse(Course current) {
		this.currentCourse = current;

		// adjust order of next courses
		List<Course> nextCourses = current.getNextCourses();
		// Sorts the course's own next-course list in place by stage ordinal, so layoutNextCourses
		// and drawNextCourseLines see them in that order.
		if (nextCourses != null) {
			Comparator<Course> nextRowComparator = new Comparator<Course>() {
				@Override
				public int compare(Course lhs, Course rhs) {
					EducationStage lhsStage = EducationStage.newEducationStage(lhs.getAgeFrom(), lhs.getAgeTo());
					EducationStage rhsStage = EducationStage.newEducationStage(rhs.getAgeFrom(), rhs.getAgeTo());
					return Integer.valueOf(lhsStage.ordinal()).compareTo(Integer.valueOf(rhsStage.ordinal()));
				}
			};
			Collections.sort(nextCourses, nextRowComparator);
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "get row info");
		}

		buildRowsFromCurrent();
		layoutNextCourses();

		// now have to adjust all rows, drop all earlier duplicates of a course

		Map<Long, Object[]> visitedCourseMap = new HashMap<Long, Object[]>();
		// visitedCourseMap holds, per course id, the row and Course where it was last seen. Rows
		// are walked top to bottom, so a course placed more than once keeps only its lowest
		// placement; earlier ones are removed only after the current row is scanned, so the row
		// being iterated is not modified during its loop.
		for (List<List<Course>> bandRows : stageRows) {
			if (ListUtils.isEmpty(bandRows)) {
				continue;
			}

			for (List<Course> row : bandRows) {

				// traverse this row
				List<Object[]> drops = new ArrayList<Object[]>();
				for (int i = 0; i < row.size(); i++) {
					Course course = row.get(i);
					Long courseId = course.getId();
					Object[] pair = visitedCourseMap.get(courseId);
					if (pair != null) {
						drops.add(pair);
					}
					visitedCourseMap.put(courseId, new Object[] {
							row, course
					});
				}

				for (Object[] pair : drops) {
					List<Course> oldRow = (List<Course>) pair[0];
					Course oldCourse = (Course) pair[1];
					oldRow.remove(oldCourse);
				}
			}
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "get column info");
		}

		// Prerequisite columns come first; next-course columns then replace any entry with the
		// same id.
		assignPrevCourseColumns();
		assignNextCourseColumns();

		// Largest column over all placed courses; it stays -1 when no course is placed, which
		// onMeasure treats as no layout yet.
		int max = -1;
		for (List<List<Course>> bandRows : stageRows) {
			if (bandRows.size() == 0) {
				continue;
			}
			for (List<Course> row : bandRows) {
				if (row.size() == 0) {
					continue;
				}
				for (Course course : row) {
					Long courseId = course.getId();
					CourseColumn info = courseInfos.get(courseId);
					if (max < info.column) {
						max = info.column;
					}
				}
			}
		}
		maxColumn = max;

		requestLayout();
		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "setCurrentCourse finished");
		}
	}

	/**
	 * Shows only prerequisite chains without a real current course: a placeholder with id -1 acts
	 * as the root. The flag makes placement, column assignment, line drawing and centering skip
	 * the placeholder, so its prerequisites start in the first row of their stages.
	 */
	public void setVirtualCurrentCourse(List<Course> prevCourses) {
		isVirtualCurrent = true;
		Course course = new Course();
		course.setId(-1l);
		course.setPrevCourses(prevCourses);
		setCurrentCourse(course);
	}

	public CourseTreeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * setWillNotDraw(false) makes the framework call onDraw for this view. All sizes are fixed dp
	 * values converted to pixels: a 100x50dp node inside a 130dp column and an 80dp row.
	 */
	public CourseTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setGestureDetector(context);

		Resources res = getResources();
		passedIcon = BitmapFactory.decodeResource(res, R.drawable.course_tree_passed);
		failedIcon = BitmapFactory.decodeResource(res, R.drawable.course_tree_failed);

		columnWidth = DisplayUtils.dpToPx(context, 130);
		rowHeight = DisplayUtils.dpToPx(context, 80);
		nodeSize = new Rect();
		nodeSize.set(0, 0, DisplayUtils.dpToPx(context, 100), DisplayUtils.dpToPx(context, 50));
		cornerRadius = DisplayUtils.dpToPx(context, 25);
		rowSpacing = DisplayUtils.dpToPx(context, 20);
		connectorStrokeWidth = DisplayUtils.dpToPx(context, 2);
		leftMargin = DisplayUtils.dpToPx(context, 60);
		passedColor = res.getColor(R.color.green);
		failedColor = res.getColor(R.color.red);
		pendingColor = res.getColor(R.color.grey);
		int borderColor = res.getColor(R.color.pure_white);
		textSize = res.getDimensionPixelSize(R.dimen.text_size_T8);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.WHITE);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));

		labelPaint = new Paint();
		labelPaint.setColor(pendingColor);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(textSize);

		accentPaint = new Paint();
		accentPaint.setAntiAlias(true);
		accentPaint.setColor(passedColor);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		whitePaint.setTextSize(textSize);

		linePaint = new Paint();
		linePaint.setColor(passedColor);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(connectorStrokeWidth);

		// Java runs the field initializers of the six row lists before this constructor body, so
		// the array holds those non-null lists; its order sets the band order from top to bottom.
		stageRows = (List<List<Course>>[]) new List[] {
				rowsFirstGrade,
				rowsHigh,
				rowsMiddle,
				rowsPrimary,
				rowsAgeTwo,
				rowsAgeOne
		};
		colorFirstGrade = res.getColor(R.color.stage_purple);
		colorHigh = res.getColor(R.color.stage_orange);
		colorMiddle = res.getColor(R.color.stage_blue);
		colorPrimary = res.getColor(R.color.stage_red);
		colorTwo = res.getColor(R.color.stage_light_blue);
		colorOne = res.getColor(R.color.stage_yellow);
	}

	private List<List<Course>> rowsAgeOne = new ArrayList<List<Course>>();
	private List<List<Course>> rowsAgeTwo = new ArrayList<List<Course>>();
	private List<List<Course>> rowsPrimary = new ArrayList<List<Course>>();
	private List<List<Course>> rowsMiddle = new ArrayList<List<Course>>();
	private List<List<Course>> rowsHigh = new ArrayList<List<Course>>();
	private List<List<Course>> rowsFirstGrade = new ArrayList<List<Course>>();

	/**
	 * Row index of each placed course within its own stage list, used to put a same-stage
	 * prerequisite one row lower and a same-stage next course one row higher.
	 */
	private Map<Course, Integer> courseRowIndexes = new HashMap<Course, Integer>();

	private static class CourseColumn {
		public int column;
	}

	/**
	 * Column occupancy of one row, numbered over all stages, during column assignment, together
	 * with the highest column taken so far.
	 */
	private static class CourseRow {
		private Map<Integer, Course> row = new HashMap<Integer, Course>();

		private int maxColumn = -1;

		public void putCourse(int column, Course course) {
			row.put(column, course);
			if (column > maxColumn) {
				maxColumn = column;
			}
		}

		public Course getCourseAt(int column) {
			return row.get(column);
		}

		public int getMaxColumn() {
			return maxColumn;
		}
	}

	/**
	 * Column per course id, filled by assignPrevCourseColumns and assignNextCourseColumns; it also
	 * serves as the already-placed check there.
	 */
	private Map<Long, CourseColumn> courseInfos = new HashMap<Long, CourseColumn>();

	/**
	 * Node geometry per course id from the latest onDraw; hit testing uses it, so taps before the
	 * first draw find nothing.
	 */
	private Map<Long, CourseNode> courseNodes = new HashMap<Long, CourseNode>();
	/**
	 * Number of ACTION_MOVE events since the last ACTION_DOWN; five or more turn a press into a
	 * drag instead of a tap.
	 */
	private int moveCount;

	private Course currentCourse;

	private int maxColumn = -1;
	/**
	 * Lower bounds that onMeasure applies on top of the parent's size.
	 */
	private int minWidth = 0;
	private int minHeight = 0;

	public int getMinWidth() {
		return minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	/**
	 * Recursively places a course, then its prerequisites. sibling is the course it was reached
	 * from. A course in a different stage from sibling, or reached from nothing, goes to its
	 * stage's first row. A course in the same stage goes one row below sibling's row, and that row
	 * is created when missing. courseRowIndexes holds, per course, the index of the row it was put
	 * into within its stage list.
	 */
	private void placeCourseInRows(Course course, Course sibling) {
		// A null sibling stage forces the stage's first row; the virtual root counts as no
		// sibling.
		EducationStage siblingAge = null;
		if (sibling == null || (isVirtualCurrent && sibling == currentCourse)) {
			siblingAge = null;
		} else {
			siblingAge = EducationStage.newEducationStage(sibling.getAgeFrom(), sibling.getAgeTo());
		}
		// The virtual root takes no row, but its prerequisites are still placed by the recursion
		// below.
		if (isVirtualCurrent && course == currentCourse) {

		} else {
			EducationStage age = EducationStage.newEducationStage(course.getAgeFrom(), course.getAgeTo());

			List<List<Course>> rows = getRowsForStage(age);
			List<Course> row = null;
			if (rows.size() == 0) {
				rows.add(new ArrayList<Course>());
			}
			// Example: a current course in Middle row 0 with a Middle prerequisite P puts P in
			// Middle row 1, and P's Primary prerequisite goes to Primary row 0.
			if (siblingAge == null || age != siblingAge) {
				row = rows.get(0);
				row.add(course);
				courseRowIndexes.put(course, 0);
			} else {
				// The sibling was placed before its prerequisites are visited, so its row index is
				// already recorded.
				int rowIndex = courseRowIndexes.get(sibling) + 1;
				if (rows.size() > rowIndex) {
					row = rows.get(rowIndex);
				} else {
					row = new ArrayList<Course>();
					rows.add(row);
				}
				row.add(course);
				courseRowIndexes.put(course, rowIndex);
			}
		}

		List<Course> prevCourses = course.getPrevCourses();
		if (prevCourses != null) {
			for (Course prev : prevCourses) {
				placeCourseInRows(prev, course);
			}
		}
	}

	private List<List<Course>> getRowsForStage(EducationStage stage) {
		switch (stage) {
		case One:
			return rowsAgeOne;
		case Two:
			return rowsAgeTwo;
		case Primary:
			return rowsPrimary;
		case Middle:
			return rowsMiddle;
		case High:
			return rowsHigh;
		case FirstGrade:
			return rowsFirstGrade;
		default:
			return null;
		}
	}

	/**
	 * Text for the stage's band label, which onDraw draws one character per line.
	 */
	private String getStageLabel(EducationStage stage) {
		switch (stage) {
		case One:
			return "1\u5c81";
		case Two:
			return "2\u5c81";
		case Primary:
			return "\u5c0f\u73ed";
		case Middle:
			return "\u4e2d\u73ed";
		case High:
			return "\u5927\u73ed";
		case FirstGrade:
			return "\u4e00\u5e74\u7ea7";
		default:
			return "";
		}
	}

	/**
	 * Text paint for a band label, with a fixed color per stage.
	 */
	private Paint createStagePaint(EducationStage stage) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		switch (stage) {
		case One:
			paint.setColor(Color.rgb(221, 191, 22));
			break;
		case Two:
			paint.setColor(Color.rgb(30, 199, 178));
			break;
		case Primary:
			paint.setColor(Color.rgb(251, 99, 111));
			break;
		case Middle:
			paint.setColor(Color.rgb(122, 179, 229));
			break;
		case High:
			paint.setColor(Color.rgb(238, 130, 28));
			break;
		case FirstGrade:
			paint.setColor(Color.rgb(155, 89, 182));
			break;
		default:
			break;
		}
		return paint;
	}

	/**
	 * Label strip of one band: its bounds span the band's full height and the left margin, shifted
	 * by scrollX.
	 */
	private static class StageBand {
		public StageBand(RectF bounds, Paint paint, EducationStage stage) {
			this.bounds = bounds;
			this.stage = stage;
		}

		public RectF bounds;
		private EducationStage stage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentCourse == null) {
			return;
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "onDraw");
		}

		// Advances a running fling. Example: 100 ms into a 200 ms scroll from x 0 to 300 gives x
		// 150. Past the end the position is held at the end and the animation is cleared;
		// otherwise another frame is requested.
		if (scrollAnimation != null) {
			long now = System.currentTimeMillis();
			long startTime = scrollAnimation.startTime;
			boolean ended = false;
			long duration = scrollAnimation.duration;
			if (now - startTime > duration) {
				ended = true;
				now = startTime + duration;
			}

			float parameter = (now - startTime) * 1f / scrollAnimation.duration;
			scrollX = scrollAnimation.startPosition.x + (scrollAnimation.endPosition.x - scrollAnimation.startPosition.x)
					* parameter;
			scrollY = scrollAnimation.startPosition.y + (scrollAnimation.endPosition.y - scrollAnimation.startPosition.y)
					* parameter;

			if (ended) {
				scrollAnimation = null;
			} else {
				invalidate();
			}
		}

		List<StageBand> bands = new ArrayList<CourseTreeView.StageBand>();

		// Everything below is drawn in content coordinates; the translation applies the scroll
		// offset.
		canvas.translate(-scrollX, -scrollY);
		// Node geometry is rebuilt from rows and columns on every draw.
		courseNodes.clear();
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// Each band stacks a rowSpacing strip, then for each row a rowHeight strip followed by a
		// rowSpacing strip. Example with the dp sizes: two rows give 20 + 2 × (80 + 20) = 220dp,
		// the same height onMeasure computes.
		float bottom = 0;
		for (List<List<Course>> bandRows : stageRows) {
			if (ListUtils.isEmpty(bandRows)) {
				continue;
			}

			EducationStage stage = getStageOfRows(bandRows);

			Paint bandPaint = new Paint();
			bandPaint.setColor(getStageColor(stage));
			float left = 0;
			float right = left + measuredWidth;
			float top = bottom;
			float bandTop = top;
			bottom = top + rowSpacing;
			canvas.drawRect(left, top, right, bottom, bandPaint);
			top = bottom;
			if (bandRows.size() == 0) {
				bottom = top + rowSpacing;
				canvas.drawRect(left, top, right, bottom, bandPaint);
			} else {
				for (List<Course> row : bandRows) {
					top = bottom;
					bottom = top + rowHeight;
					canvas.drawRect(left, top, right, bottom, bandPaint);

					for (Course course : row) {
						int column = courseInfos.get(course.getId()).column;
						int halfColumnWidth = columnWidth / 2;
						int halfRowHeight = rowHeight / 2;

						// Example for column 1: the column starts at 60 + 130 = 190dp, the node
						// center is at x 255dp, and the node spans 205 to 305dp.
						float x = left + leftMargin + column * columnWidth;
						float y = top;

						CourseNode node = courseNodes.get(course.getId());
						// Only the first placement seen for an id gets a node.
						if (node == null) {
							node = new CourseNode();

							float centerX = x + halfColumnWidth;
							float centerY = y + halfRowHeight;
							RectF bounds = new RectF(centerX - nodeSize.width() / 2,
									centerY - nodeSize.height() / 2,
									-1, -1);
							bounds.right = bounds.left + nodeSize.width();
							bounds.bottom = bounds.top + nodeSize.height();
							node.bounds = bounds;

							node.centerX = centerX;
							node.centerY = centerY;

							courseNodes.put(course.getId(), node);
						}
					}

					top = bottom;
					bottom = top + rowSpacing;
					canvas.drawRect(left, top, right, bottom, bandPaint);
				}
			}

			// Adding scrollX to the strip's x keeps the label strip at the left of the screen
			// while the content scrolls sideways.
			bands.add(new StageBand(new RectF(scrollX, bandTop, leftMargin + scrollX, bottom), bandPaint, stage));
		}

		// Connectors are drawn before the nodes, so the nodes are painted over the line ends.
		drawPrevCourseLines(canvas, currentCourse);

		drawNextCourseLines(canvas);

		// draw oval
		for (List<List<Course>> bandRows : stageRows) {
			if (ListUtils.isEmpty(bandRows) || bandRows.size() == 0) {
				continue;
			}

			for (List<Course> row : bandRows) {
				for (Course course : row) {
					CourseNode courseNode = courseNodes.get(course.getId());
					boolean hollow = false;
					// An untaken course gets a white fill with a border and the pending label
					// color; a taken one gets the pass or fail color with a white label.
					if (course.getExamination() == null) {
						fillPaint.setColor(Color.WHITE);
						labelPaint.setColor(pendingColor);
						hollow = true;
					} else {
						fillPaint.setColor(course.getExamination().isPassed() ? passedColor : failedColor);
						labelPaint.setColor(Color.WHITE);
					}
					canvas.drawRoundRect(courseNode.bounds, cornerRadius, cornerRadius, fillPaint);
					if (hollow) {
						canvas.drawRoundRect(courseNode.bounds, cornerRadius, cornerRadius, borderPaint);
					}
					drawCourseNode(canvas, course, courseNode, labelPaint);
				}
			}
		}

		Rect r = new Rect();
		Paint bandLabelPaint = new Paint();
		for (StageBand band : bands) {
			float x = band.bounds.left;
			float y = band.bounds.top;
			bandLabelPaint.setColor(getStageColor(band.stage));

			// Each label character is drawn on its own line, centered horizontally; the block is
			// centered vertically by summing the character heights first.
			canvas.drawRect(band.bounds, bandLabelPaint);
			Paint textPaint = createStagePaint(band.stage);

			String label = getStageLabel(band.stage);

			int totalHeight = 0;
			int totalWidth = 0;
			for (int i = 0; i < label.length(); i++) {
				textPaint.getTextBounds(label, i, i + 1, r);
				if (totalWidth < r.width()) {
					totalWidth = r.width();
				}
				totalHeight += r.height();
			}

			y += (band.bounds.height() - totalHeight) / 2;
			for (int i = 0; i < label.length(); i++) {
				textPaint.getTextBounds(label, i, i + 1, r);
				x = band.bounds.left + (band.bounds.width() - r.width()) / 2;
				y += r.height();
				canvas.drawText(label, i, i + 1, x, y, textPaint);
			}
		}

		// On the first draw, scrolls so the current course's node sits in the middle of the
		// viewport, limited so the viewport stays inside the content; a negative target leaves
		// that axis unchanged. When the scroll moved, this frame is covered with the background
		// color and redrawn at the new offset.
		if (!isVirtualCurrent && !hasCentered) {
			// ensure this runs once
			CourseNode courseNode = courseNodes.get(currentCourse.getId());
			if (courseNode != null) {
				float newScrollX = courseNode.centerX - viewportWidth / 2;
				if (newScrollX > 0) {
					if (newScrollX + viewportWidth > getMeasuredWidth()) {
						scrollX = getMeasuredWidth() - viewportWidth;
					} else {
						scrollX = newScrollX;
					}
				}
				float newScrollY = courseNode.centerY - viewportHeight / 2;
				if (newScrollY > 0) {
					if (newScrollY + viewportHeight > getMeasuredHeight()) {
						scrollY = getMeasuredHeight() - viewportHeight;
					} else {
						scrollY = newScrollY;
					}
				}

				if (scrollX > 0 || scrollY > 0) {
					Resources res = getContext().getResources();
					int color = res.getColor(R.color.background);
					canvas.drawColor(color);
					invalidate();
				}

			}

			hasCentered = true;
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "onDraw finished");
		}
	}

	/**
	 * Puts each next course into a row: the row just above the current course when it shares the
	 * current stage, otherwise the first row of its stage. If the current course is in row 0, a
	 * new row is inserted at the top and the shifted rows are renumbered in courseRowIndexes.
	 */
	private void layoutNextCourses() {

		List<Course> nextCourses = currentCourse.getNextCourses();
		if (nextCourses == null) {
			return;
		}

		EducationStage currentAge = EducationStage.newEducationStage(currentCourse.getAgeFrom(),
				currentCourse.getAgeTo());
		for (Course course : nextCourses) {
			EducationStage age = EducationStage.newEducationStage(course.getAgeFrom(), course.getAgeTo());
			List<List<Course>> rows = getRowsForStage(age);
			if (rows.size() == 0) {
				rows.add(new ArrayList<Course>());
			}
			// Example: with two same-stage next courses and the current course in row 0, the first
			// inserts a new row 0 and moves current to row 1; the second then finds index 1 and
			// joins row 0.
			if (currentAge == age) {
				// find the row of current
				int index = courseRowIndexes.get(currentCourse);
				// next courses go to the row before current
				int nextIndex = index - 1;
				List<Course> nextRow = null;
				if (nextIndex < 0) {
					nextRow = new ArrayList<Course>();
					rows.add(0, nextRow); // shift other rows by one
					// fix row indexes
					for (int i = 1; i < rows.size(); i++) {
						for (Course c : rows.get(i)) {
							courseRowIndexes.put(c, i);
						}
					}
				} else {
					nextRow = rows.get(nextIndex);
				}
				nextRow.add(course);
			} else {
				rows.get(0).add(course);
			}
		}
	}

	private void buildRowsFromCurrent() {
		placeCourseInRows(currentCourse, null);
	}

	/**
	 * Returns only the magnitude, scaled to 80%; callers apply the direction. Example: a 10px
	 * finger move scrolls 8px.
	 */
	private static float dampenDelta(float delta) {
		return Math.abs(delta) * 0.8f;
	}

	/**
	 * Records the parent's size as the viewport, then measures the full content: leftMargin plus
	 * one column width per column, and per band its rows plus spacing. The result is no smaller
	 * than the viewport or the min sizes, and it sets the scroll range. Example: maxColumn 2 gives
	 * 60 + 3 × 130 = 450dp of width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

		viewportWidth = maxWidth;
		viewportHeight = maxHeight;

		if (minWidth >= maxWidth) {
			maxWidth = minWidth;
		}
		if (minHeight >= maxHeight) {
			maxHeight = minHeight;
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "maxWidth: " + maxWidth + " maxHeight: " + maxHeight);
		}

		if (maxColumn == -1) {
			// no course laid out yet
			setMeasuredDimension(maxWidth, maxHeight);
			return;
		}

		int measuredWidth = (int) (leftMargin + (maxColumn + 1) * columnWidth);
		int measuredHeight = 0;
		for (List<List<Course>> bandRows : stageRows) {
			if (ListUtils.isEmpty(bandRows)) {
				continue;
			}

			// Per band: the first row adds rowHeight, each further row adds rowSpacing +
			// rowHeight, and two spacing strips close the band; two rows give 80 + 100 + 40 =
			// 220dp. Empty rows are skipped.
			if (bandRows.size() != 0) {
				for (int i = 0; i < bandRows.size(); i++) {
					if (bandRows.get(i).size() == 0) {
						continue;
					}

					if (i == 0) {
						measuredHeight += rowHeight;
					} else {
						measuredHeight += rowSpacing + rowHeight;
					}
				}
			}
			measuredHeight += rowSpacing * 2;
		}

		if (measuredWidth < maxWidth) {
			measuredWidth = maxWidth;
		}
		if (measuredHeight < maxHeight) {
			measuredHeight = maxHeight;
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Joins the bottom edge of each next course's node to the top edge of the current course's
	 * node, since next courses sit in rows above it.
	 */
	private void drawNextCourseLines(Canvas canvas) {
		List<Course> nextCourses = currentCourse.getNextCourses();
		if (ListUtils.isEmpty(nextCourses)) {
			return;
		}
		CourseNode currentNode = courseNodes.get(currentCourse.getId());
		PointF topAnchor = getTopAnchor(currentNode);

		for (Course nextCourse : nextCourses) {
			CourseNode nextNode = courseNodes.get(nextCourse.getId());
			PointF bottomAnchor = getBottomAnchor(nextNode);

			canvas.drawLine(bottomAnchor.x, bottomAnchor.y, topAnchor.x, topAnchor.y, linePaint);
		}
	}

	/**
	 * Recursively joins a course's bottom edge to the top edge of each prerequisite below it, then
	 * descends into them. The virtual root gets no lines of its own, only the descent.
	 */
	private void drawPrevCourseLines(Canvas canvas, Course currentCourse) {
		List<Course> prevCourses = currentCourse.getPrevCourses();
		if (ListUtils.isEmpty(prevCourses)) {
			return;
		}
		if (!isVirtualCurrent || currentCourse != this.currentCourse) {
			CourseNode courseNode = courseNodes.get(currentCourse.getId());
			PointF bottomAnchor = getBottomAnchor(courseNode);

			// of several prev courses in the same column only the nearest gets a line
			List<Course> lines = new ArrayList<Course>();
			CourseNode currentNode = courseNodes.get(currentCourse.getId());
			for (Course prevCourse : prevCourses) {
				CourseNode prevNode = courseNodes.get(prevCourse.getId());
				if (prevNode.centerX == currentNode.centerX) {
					lines.add(prevCourse);
				}
			}

			// With two or more prerequisites in this course's column, all but the topmost are
			// removed from a copy of the list, so they get no line from this course and are not
			// descended into from it.
			if (lines.size() > 1) {
				prevCourses = new ArrayList<Course>(prevCourses);
				float minY = Float.MAX_VALUE;
				int minIndex = 0;
				for (int i = 0; i < lines.size(); i++) {
					Course prevCourse = lines.get(i);
					CourseNode prevNode = courseNodes.get(prevCourse.getId());
					if (prevNode.centerY < minY) {
						minIndex = i;
						minY = prevNode.centerY;
					}

				}
				lines.remove(minIndex);
				for (Course course : lines) {
					prevCourses.remove(course);
				}
			}

			for (Course prevCourse : prevCourses) {
				CourseNode prevNode = courseNodes.get(prevCourse.getId());
				PointF topAnchor = getTopAnchor(prevNode);
				canvas.drawLine(bottomAnchor.x, bottomAnchor.y, topAnchor.x, topAnchor.y, linePaint);
			}
		}

		for (Course prevCourse : prevCourses) {
			drawPrevCourseLines(canvas, prevCourse);
		}
	}

	/**
	 * Midpoint of the node's bottom edge; getTopAnchor gives the midpoint of the top edge.
	 */
	private PointF getBottomAnchor(CourseNode courseNode) {
		return new PointF(courseNode.centerX, courseNode.centerY + courseNode.bounds.height() / 2);
	}

	private PointF getTopAnchor(CourseNode node) {
		return new PointF(node.centerX, node.centerY - node.bounds.height() / 2);
	}

	/**
	 * For a taken course, draws the pass or fail icon 8dp inside the left edge, vertically
	 * centered, and lays the name out left-aligned to the right of it; otherwise the name is
	 * centered with 2dp side padding. Each line is drawn at y + height because drawText positions
	 * text by its baseline.
	 */
	private void drawCourseNode(Canvas canvas, Course course, CourseNode courseNode, Paint textPaint) {
		RectF bubbleF = new RectF(courseNode.bounds);

		TextLayouter.Alignment alignment;
		int padding = DisplayUtils.dpToPx(getContext(), 2);
		if (course.getExamination() != null) {
			Bitmap bitmap;
			if (course.getExamination().isPassed()) {
				bitmap = passedIcon;
			} else {
				bitmap = failedIcon;
			}
			int iconPadding = DisplayUtils.dpToPx(getContext(), 8);
			bubbleF.left = bubbleF.left + iconPadding;
			float iconLeft = bubbleF.left;
			float iconTop = bubbleF.top + (bubbleF.height() - bitmap.getHeight()) / 2;
			canvas.drawBitmap(bitmap, iconLeft, iconTop, null);
			bubbleF.left += bitmap.getWidth() + iconPadding;

			alignment = TextLayouter.Alignment.Left;
		} else {
			bubbleF.left += padding;
			alignment = TextLayouter.Alignment.Center;
		}

		bubbleF.right = bubbleF.right - padding;

		String label = course.getName();
		TextLayouter layouter = new TextLayouter();
		List<TextLayouter.TextLine> lines = layouter.layoutText(label, textPaint, bubbleF, cornerRadius, alignment);

		for (int i = 0; i < lines.size(); i++) {
			TextLayouter.TextLine line = lines.get(i);
			canvas.drawText(line.text, line.x, line.y + line.height, textPaint);
		}
	}

	/**
	 * Handles only flings: one moving more than 50px and faster than 500px/s on either axis, while
	 * no animation runs, starts a 200 ms scroll to the position minus velocity × 0.15, clamped to
	 * the scroll range. Example: velocityX -2000 moves the target scrollX 300px further right.
	 */
	private void setGestureDetector(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Logger.isDebugEnabled()) {
					float deltaX = Math.abs(e1.getX() - e2.getX());
					float deltaY = Math.abs(e1.getY() - e2.getY());
					Logger.debug(TAG, "deltaX: " + deltaX + " deltaY: " + deltaY + " vx: " + velocityX + " vy: "
							+ velocityY);
				}
				// animate scrolling
				if (scrollAnimation == null) {
					if (Math.abs(e1.getX() - e2.getX()) > 50 || Math.abs(e1.getY() - e2.getY()) > 50) {
						if (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) {
							PointF startPosition = new PointF(scrollX, scrollY);
							PointF endPosition = new PointF(scrollX + -velocityX * 0.15f, scrollY + -velocityY * 0.15f);
							// prevent animation position from overflowing
							if (endPosition.x < 0) {
								endPosition.x = 0;
							}
							if (endPosition.x > getMeasuredWidth() - viewportWidth) {
								endPosition.x = getMeasuredWidth() - viewportWidth;
							}

							if (endPosition.y < 0) {
								endPosition.y = 0;
							}
							if (endPosition.y > getMeasuredHeight() - viewportHeight) {
								endPosition.y = getMeasuredHeight() - viewportHeight;
							}
							scrollAnimation = new ScrollAnimation();
							scrollAnimation.startPosition = startPosition;
							scrollAnimation.endPosition = endPosition;
							scrollAnimation.startTime = System.currentTimeMillis();
							scrollAnimation.duration = 200;

							invalidate();
							return true;
						}
					}
				}

				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	/**
	 * Events go to the gesture detector first; when it reports one handled, as a started fling
	 * does, the drag and tap logic is skipped for that event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(event)) {
				Logger.debug(TAG, "gesture detector return true");
				return true;
			}
		}

		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touch coordinates become content coordinates by adding the scroll offset before hit
			// testing.
			moveCount = 0;
			selectedCourseId = findCourseIdAt(scrollX + x, scrollY + y);
			if (Logger.isDebugEnabled()) {
				if (selectedCourseId == null) {
					Logger.debug(TAG, "actionDownCourseId null");
				} else {
					Logger.debug(TAG, "actionDownCourseId: " + selectedCourseId);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveCount++;
			// A finger moving left (negative delta) increases scrollX and one moving right
			// decreases it; each direction is clamped to its end of the scroll range.
			float deltaX = x - lastTouchX;
			float dampedX = dampenDelta(deltaX);
			if (deltaX < 0) {
				scrollX += dampedX;
				if (scrollX + viewportWidth > getMeasuredWidth()) {
					scrollX = getMeasuredWidth() - viewportWidth;
				}
			} else if (deltaX > 0) {
				scrollX -= dampedX;
				if (scrollX < 0) {
					scrollX = 0;
				}
			}

			float deltaY = y - lastTouchY;
			float dampedY = dampenDelta(deltaY);
			if (deltaY < 0) {
				scrollY += dampedY;
				if (scrollY + viewportHeight > getMeasuredHeight()) {
					scrollY = getMeasuredHeight() - viewportHeight;
				}
			} else if (deltaY > 0) {
				scrollY -= dampedY;
				if (scrollY < 0) {
					scrollY = 0;
				}
			}

			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "scrollX: " + scrollX + " scrollY: " + scrollY);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Long actionUpCourseId = findCourseIdAt(scrollX + x, scrollY + y);

			if (Logger.isDebugEnabled()) {
				if (actionUpCourseId == null) {
					Logger.debug(TAG, "actionUpCourseId null");
				} else {
					Logger.debug(TAG, "actionUpCourseId: " + actionUpCourseId);
				}
			}

			// treat it as a click only if the finger barely moved
			if (actionUpCourseId != null && moveCount < 5 && actionUpCourseId.equals(selectedCourseId)) {
				if (courseClickListener != null) {
					courseClickListener.onCourseClick(actionUpCourseId);
				}
				selectedCourseId = null;
			}
			break;
		}

		// Updated for every action, so the first move is measured from the down position.
		lastTouchX = x;
		lastTouchY = y;

		// Consumes every event, so the whole gesture keeps coming to this view.
		return true;
	}

	/**
	 * Expects content coordinates and tests each node's rounded shape; returns null when the point
	 * is on no node.
	 */
	private Long findCourseIdAt(float x, float y) {
		PointF p = new PointF(x, y);
		for (Map.Entry<Long, CourseNode> entry : courseNodes.entrySet()) {
			RectF bounds = entry.getValue().bounds;
			if (containsRoundedPoint(p, bounds, cornerRadius)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public void setCallback(OnCourseClickListener listener) {
		courseClickListener = listener;
	}

	/**
	 * Band background color; a stage outside the six gets white.
	 */
	private int getStageColor(EducationStage stage) {
		switch (stage) {
		case One:
			return colorOne;
		case Two:
			return colorTwo;
		case Primary:
			return colorPrimary;
		case Middle:
			return colorMiddle;
		case High:
			return colorHigh;
		case FirstGrade:
			return colorFirstGrade;
		default:
			return Color.WHITE;
		}
	}

	/**
	 * Identifies the stage by reference to one of the six row lists, since stageRows holds only
	 * the lists.
	 */
	private EducationStage getStageOfRows(List<List<Course>> rows) {
		if (rows == rowsFirstGrade) {
			return EducationStage.FirstGrade;
		} else if (rows == rowsHigh) {
			return EducationStage.High;
		} else if (rows == rowsMiddle) {
			return EducationStage.Middle;
		} else if (rows == rowsPrimary) {
			return EducationStage.Primary;
		} else if (rows == rowsAgeTwo) {
			return EducationStage.Two;
		} else if (rows == rowsAgeOne) {
			return EducationStage.One;
		} else {
			return null;
		}
	}

	/**
	 * Gives next courses columns 0, 1, 2 and so on in order of their stage's value field, sorting
	 * a copy of the list; these entries replace any column set for the same id by
	 * assignPrevCourseColumns.
	 */
	private void assignNextCourseColumns() {
		List<Course> nextCourses = currentCourse.getNextCourses();
		if (nextCourses == null) {
			return;
		}

		List<Course> nextCourseByLabel = new ArrayList<Course>(nextCourses);

		Comparator<Course> nextColumnComparator = new Comparator<Course>() {
			@Override
			public int compare(Course lhs, Course rhs) {
				EducationStage lhsLevel = EducationStage.newEducationStage(lhs.getAgeFrom(), lhs.getAgeTo());
				EducationStage rhsLevel = EducationStage.newEducationStage(rhs.getAgeFrom(), rhs.getAgeTo());
				return lhsLevel.value.compareTo(rhsLevel.value);
			}
		};

		Collections.sort(nextCourseByLabel, nextColumnComparator);

		for (int i = 0; i < nextCourseByLabel.size(); i++) {
			Course course = nextCourseByLabel.get(i);
			CourseColumn info = new CourseColumn();
			info.column = i;
			courseInfos.put(course.getId(), info);
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "makeCourseInfoForNextCourses finished");
		}
	}

	/**
	 * Gives a column to each course on a path from the current course down to a course without
	 * prerequisites. Rows of all stages are numbered top to bottom into one CourseRow list. Each
	 * unplaced course tries columns from one past its row's rightmost taken column, skipping any
	 * column where another connector runs through its row, or where its own connector to the
	 * previous or next course on the path would cross a node. Example: the longest path meets
	 * empty rows, so its courses take column 0.
	 */
	private void assignPrevCourseColumns() {

		// longest paths first
		List<List<Course>> paths = getAllPathsForTree();
		Collections.sort(paths, new RowSizeComparator());

		int rowIndex = -1;

		List<CourseRow> rows = new ArrayList<CourseRow>();
		// map every course to its row index over all stages
		Map<Long, Integer> courseIdRowMap = new HashMap<Long, Integer>();
		// After duplicate removal each id sits in one row, so this map gives that row's number
		// over all stages.
		for (List<List<Course>> bandRows : stageRows) {
			for (List<Course> row : bandRows) {
				rows.add(new CourseRow());
				rowIndex++;
				for (Course course : row) {
					courseIdRowMap.put(course.getId(), rowIndex);
				}
			}
		}

		for (int pathIndex = 0; pathIndex < paths.size(); pathIndex++) {
			List<Course> path = paths.get(pathIndex);

			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "paths idx: " + pathIndex + " size: " + paths.size());
			}

			for (int courseIndex = 0; courseIndex < path.size(); courseIndex++) {
				Course course = path.get(courseIndex);

				if (isVirtualCurrent && course == currentCourse) {
					// ignore current course
				} else {

					Long courseId = course.getId();

					if (!courseInfos.containsKey(courseId)) {
						CourseRow row = rows.get(courseIdRowMap.get(courseId));
						// Equals the mapped row number, since CourseRow keeps reference equality.
						int courseRowIndex = rows.indexOf(row);
						// The search starts one past the rightmost taken column, so courses fill a
						// row from left to right in placement order.
						int column = row.getMaxColumn();

						CourseRow prevRow = null;
						Course prevCourse = null;
						// prevRow stays null for the path's first course and for a course whose
						// predecessor is the virtual root, which skips the predecessor check
						// below.
						if (courseIndex == 0) {

						} else {
							prevCourse = path.get(courseIndex - 1);
							if (isVirtualCurrent && prevCourse == currentCourse) {

							} else {
								prevRow = rows.get(courseIdRowMap.get(prevCourse.getId()));
							}

						}

						checkColumn: while (true) {
							column++;

							if (Logger.isDebugEnabled()) {
								Logger.debug(TAG, "column idx: " + column);
							}

							boolean drop = false;

							Course upperCourse = null;
							Course lowerCourse = null;

							// Nearest courses above and below in this column; the lower one is
							// searched only when an upper one exists.
							for (int i = courseRowIndex - 1; i >= 0; i--) {
								if (rows.get(i).getCourseAt(column) != null) {
									upperCourse = rows.get(i).getCourseAt(column);
									break;
								}
							}
							for (int i = courseRowIndex + 1; upperCourse != null && i < rows.size(); i++) {
								if (rows.get(i).getCourseAt(column) != null) {
									lowerCourse = rows.get(i).getCourseAt(column);
									break;
								}
							}

							if (upperCourse != null && lowerCourse != null) {

								boolean hasNext = false;

								List<Course> upperCoursePrevCourses = upperCourse.getPrevCourses();
								if (ListUtils.isEmpty(upperCoursePrevCourses)) {
									// nothing to check
								} else {
									for (Course c : upperCoursePrevCourses) {
										if (lowerCourse.getId().equals(c.getId())) {
											hasNext = true;
											break;
										}
									}
								}

								// a line between upper and lower course crosses this row
								if (hasNext) {
									continue checkColumn;
								}
							}

							// Rejects a column shared with the path's previous course when another
							// course lies between their rows, since the straight connector would
							// cross it.
							if (prevRow != null) {
								Course prevColumnCourse = prevRow.getCourseAt(column);

								// the previous course on the path sits in this column
								if (prevColumnCourse != null && prevColumnCourse.getId().equals(prevCourse.getId())) {
									// has lower course
									boolean hasLowerCourse = false;
									for (int i = rows.indexOf(prevRow) + 1; i < courseRowIndex; i++) {
										if (rows.get(i).getCourseAt(column) != null) {
											hasLowerCourse = true;
											break;
										}
									}

									if (hasLowerCourse) {
										continue checkColumn;
									}

								}
							}

							// the next course on the path uses this column: take it only if no course lies in between
							if (courseIndex < path.size() - 1) {
								Course nextPrevCourse = path.get(courseIndex + 1);

								CourseColumn nextPrevCourseInfo = courseInfos.get(nextPrevCourse.getId());
								if (nextPrevCourseInfo != null && nextPrevCourseInfo.column == column) {
									boolean columnIsClear = true;
									int nextRowIndex = courseIdRowMap.get(nextPrevCourse.getId());
									// check this column for courses before the next course row
									for (int i = courseRowIndex + 1; i < nextRowIndex; i++) {
										if (rows.get(i).getCourseAt(column) != null) {
											columnIsClear = false;
											break;
										}
									}

									if (!columnIsClear) {
										// a course blocks the line, try the next column
										drop = true;
									}
								}
							}

							// A column that passes every check is recorded both in courseInfos and
							// in the row's occupancy, which later courses test against.
							if (!drop) {
								CourseColumn courseInfo = new CourseColumn();
								courseInfo.column = column;
								courseInfos.put(courseId, courseInfo);
								// and insert to row
								row.putCourse(column, course);
								break checkColumn;
							}
						}
					}
				}
			}
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, "makeCourseInfoForPrevCourses finished");
		}
	}

	private List<List<Course>> getAllPathsForTree() {
		List<List<Course>> paths = new ArrayList<List<Course>>();
		collectPathsToRoot(currentCourse, new ArrayList<Course>(), paths);
		return paths;
	}

	/**
	 * Depth-first walk recording every chain from the given course to a course without
	 * prerequisites, sharing one path list: a course is appended before descending and removed
	 * afterward. Example: current C with prerequisites A and B, where A has prerequisite X, yields
	 * [C, A, X] and [C, B]. A course reachable along several chains appears in each of them.
	 */
	private void collectPathsToRoot(Course currentCourse, List<Course> path, List<List<Course>> paths) {
		List<Course> prevCourses = currentCourse.getPrevCourses();
		if (ListUtils.isEmpty(prevCourses)) {
			List<Course> copy = new ArrayList<Course>(path);
			copy.add(currentCourse);
			paths.add(copy);
		} else {
			path.add(currentCourse);
			for (Course prevCourse : prevCourses) {
				collectPathsToRoot(prevCourse, path, paths);
			}
			path.remove(currentCourse);
		}
	}
}
