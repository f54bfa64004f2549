/*
 * Shows a course prerequisite tree in one of two modes chosen by an intent extra: around a single
 * cached course, or for every course of a category fetched over the network. onCreate reads the
 * extras, sets the title and a right-hand action, wires tree clicks to open a course, then feeds
 * the tree view. The right-hand action either opens a learning screen for the current course or
 * loads a full-tree image and opens it in the gallery. In category mode the fetched courses are
 * pruned to in-category prerequisites, roots are found, and each root's chain is expanded into
 * separate node copies before the roots reach the view. Callback results are posted to the main
 * handler before they touch the UI.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.course.Course;
import app.course.CourseManager;
import app.category.Category;
import app.category.CategoryManager;
import app.log.RequestManager;
import app.util.ListUtils;
import app.util.MaxWidthTransformation;
import app.util.ScreenUtils;
import property.PropertyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.pellera.android.R;
import me.pellera.android.view.CourseTreeView;

public class CourseTreeActivity extends BaseActivity {

    private CourseTreeView courseTreeView;
    /**
     * Set only in Course mode and null otherwise; that null chooses the right-hand button below
     * and makes every tree click open a course.
     */
    private Long courseId;
    private Long courseCategoryId;
    private Course course;
    private CourseTreeType courseTreeType;
    private CategoryManager.CategoryCallback courseCategoryCallback;

    /**
     * Travels through the intent as its ordinal under "course_tree_type".
     */
    public enum CourseTreeType {
        Course, CourseCategory;

        /**
         * Any other number gives null, and then onCreate sets no title-specific mode and loads no
         * tree data.
         */
        public static CourseTreeType fromOrdinal(int ordinal) {
            if (Course.ordinal() == ordinal) {
                return Course;
            }
            if (CourseCategory.ordinal() == ordinal) {
                return CourseCategory;
            }
            return null;
        }
    }

    /**
     * Ignores null, so a category not known locally leaves the title unset until the fetched one
     * arrives.
     */
    private void setTitleFromCategory(Category category) {
        if (category != null) {
            getActionBarHolder().setTitle(category.getName());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentViewWithToolbar(R.layout.activity_course_tree).setBackAction(this);

        Intent intent = getIntent();
        // A missing extra falls back to Course mode.
        int treeTypeValue = intent.getIntExtra("course_tree_type", CourseTreeType.Course.ordinal());
        courseTreeType = CourseTreeType.fromOrdinal(treeTypeValue);

        if (courseTreeType == CourseTreeType.Course) {
            courseId = intent.getLongExtra("course_id", 0);
            course = CourseManager.getInstance().getCachedCourse(courseId);
            // With no cached course there is nothing to draw, so the activity closes before any
            // views are wired.
            if (course == null) {
                finish();
                return;
            }
            getActionBarHolder().setTitleRes(R.string.course_tree);

        } else if (courseTreeType == CourseTreeType.CourseCategory) {
            courseCategoryId = intent.getLongExtra("course_category_id", 0);
            // May be null here; the title is set again from the fetched category later.
            Category category = CategoryManager.getInstance().getCategory(courseCategoryId);
            setTitleFromCategory(category);
        }

        // Only Course mode reaches this branch; otherwise the all-courses button appears unless
        // the intent passes show_all_courses as false.
        if (courseId != null) {
            TextView rightView = getActionBarHolder().getRightText();
            rightView.setText(R.string.go_learn);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent scienceIntent = new Intent(CourseTreeActivity.this, ScienceActivity.class);
                    scienceIntent.putExtra("course_id", courseId);
                    startActivity(scienceIntent);
                }
            });

        }
        else if(intent.getBooleanExtra("show_all_courses", true)){

            TextView rightView= getActionBarHolder().getRightText();
            rightView.setText(R.string.all_courses);
            rightView.setOnClickListener(new View.OnClickListener() {
                // The picture of every course's tree; the "courses_tree_url" setting points it elsewhere.
                private String url = PropertyManager.getInstance().getValue("courses_tree_url",
                        "http://upload.example/courses_tree.png");
                // Kept as a field so the image target is not collected while loading
                private Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        // Every target callback is posted to the main handler before it touches
                        // the loading indicator.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });

                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                            }
                        });
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The gallery receives only the URL; the loaded bitmap is not
                                // passed on.
                                Intent intent = new Intent(CourseTreeActivity.this, ImageGalleryActivity.class);
                                ArrayList<String> imageList = new ArrayList<>();
                                imageList.add(url);
                                intent.putStringArrayListExtra("image_url_list", imageList);
                                intent.putExtra("show_actionbar", false);
                                intent.putExtra("has_max_width_limit", false);
                                startActivity(intent);
                            }
                        });
                    }
                };

                @Override
                public void onClick(View v) {
                    // Each tap starts a fresh load into the kept target, with a 2048 limit given
                    // to the transformation.
                    Picasso.with(CourseTreeActivity.this).load(url).transform(new MaxWidthTransformation(2048)).into(target);
                }
            });

        }

        courseTreeView = (CourseTreeView) findViewById(R.id.course_tree_view);
        // Keeps the tree at least one screen wide.
        courseTreeView.setMinWidth(ScreenUtils.getScreenWidth(this));
        courseTreeView.setCallback(new CourseTreeView.OnCourseClickListener() {
            @Override
            public void onCourseClick(Long courseId) {
                // The parameter shadows the field, hence the qualified name; in category mode the
                // field is null, so equals is false and every click opens that course, while
                // clicking the current course only closes this screen.
                if (!courseId.equals(CourseTreeActivity.this.courseId)) {
                    Intent intent = new Intent(CourseTreeActivity.this, CourseActivity.class);
                    intent.putExtra("course_id", courseId);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        if (courseTreeType == CourseTreeType.Course) {
            courseTreeView.setCurrentCourse(course);
        } else if (courseTreeType == CourseTreeType.CourseCategory) {
            // Stays visible until the fetch reports either a category or an error.
            showLoading();
            courseCategoryCallback = new CategoryManager.CategoryCallback() {
                @Override
                public void onError(final VolleyError error) {
                    // The error is reported first and the indicator is then hidden on the main
                    // thread; the tree stays empty.
                    RequestManager.showNetworkError(error);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onCategory(final Category category) {
                    getMainHandler().post(new Runnable() {
                        // Replaces each prerequisite with copies of its own prerequisites, recursively
                        private void expandPrevCourses(List<Course> prevCourses, Map<Long, Course> courseMap) {
                            // The map lookup below always finds the course, because the filtering
                            // pass checked every prerequisite left in any list against courseMap
                            // before this runs; recursion stops at courses whose prerequisite list
                            // is empty.
                            if (ListUtils.isEmpty(prevCourses)) {
                                return;
                            }
                            for (Course prevCourse : prevCourses) {
                                Course courseCopy = courseMap.get(prevCourse.getId());
                                // From the second level down each node is a new object, so a
                                // course needed by two branches becomes two separate nodes and
                                // setting prerequisites under one never changes the other.
                                prevCourse.setPrevCourses(copyCourses(courseCopy.getPrevCourses()));
                                expandPrevCourses(prevCourse.getPrevCourses(), courseMap);
                            }
                        }

                        // Copies only id, name and age range, leaving prerequisites for
                        // expandPrevCourses to fill; a null or empty list gives an empty list,
                        // never null.
                        private List<Course> copyCourses(List<Course> prevCourses) {
                            List<Course> results = new ArrayList<>();
                            if (ListUtils.isEmpty(prevCourses)) {
                                return results;
                            }
                            for (Course c : prevCourses) {
                                Course courseCopy = new Course();
                                courseCopy.setId(c.getId());
                                courseCopy.setName(c.getName());
                                courseCopy.setAgeFrom(c.getAgeFrom());
                                courseCopy.setAgeTo(c.getAgeTo());
                                results.add(courseCopy);
                            }
                            return results;
                        }

                        @Override
                        public void run() {
                            hideLoading();
                            setTitleFromCategory(category);
                            List<Course> courses = category.getCourses();
                            // An empty category keeps the fetched title but leaves the tree view
                            // without data.
                            if (ListUtils.isEmpty(courses)) {
                                return;
                            }
                            Set<Long> prevCourseIds = new HashSet<>();
                            Map<Long, Course> courseMap = new HashMap<>();
                            List<Course> result = new ArrayList<>();

                            for (Course course : courses) {
                                courseMap.put(course.getId(), course);
                            }
                            // Drop prerequisites outside this category and remember the ones inside
                            for (Course course : courses) {
                                List<Course> prevCourses = course.getPrevCourses();
                                if (ListUtils.isEmpty(prevCourses)) {
                                    continue;
                                }
                                // Removal goes through the iterator so the list can change while
                                // it is walked; this edits the fetched category's lists in place.
                                for (Iterator<Course> iterator = prevCourses.iterator(); iterator.hasNext(); ) {
                                    Course prevCourse = iterator.next();
                                    if (!courseMap.containsKey(prevCourse.getId())) {
                                        iterator.remove();
                                        continue;
                                    }
                                    prevCourseIds.add(prevCourse.getId());
                                }
                            }
                            // Courses that are no other course's prerequisite are the tree's roots
                            for (Course course : courses) {
                                if (!prevCourseIds.contains(course.getId())) {
                                    result.add(course);
                                }
                            }
                            // Example: A needs B and an outside course X, and B needs C; X is
                            // dropped, prevCourseIds is {B, C}, so A is the only root, and
                            // expanding gives A, then B holding a copy of C, whose empty list ends
                            // the recursion.
                            for (Course course : result) {
                                expandPrevCourses(course.getPrevCourses(), courseMap);
                            }
                            // Only the roots are handed over; their nested prerequisite lists
                            // carry the rest of the tree.
                            courseTreeView.setVirtualCurrentCourse(result);
                        }
                    });
                }
            };
            // Results return through the callback kept in courseCategoryCallback.
            CategoryManager.getInstance().fetchCategory(courseCategoryId, courseCategoryCallback);
        }
    }
}
