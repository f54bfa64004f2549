/*
 * Reads and writes courses in the local courses table through the DAO from UserDbHelper. Paging
 * returns the most recently saved courses first, and a save replaces any row with the same id. SQL
 * errors are logged as warnings and never thrown to the caller.
 */
package app.course;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import app.db.UserDbHelper;
import app.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseDao {
    /**
     * start is the row offset and length the page size, ordered by create_date descending. A
     * failed query returns an empty list, never null.
     */
    public static List<Course> getCoursesPage(long start, long length) {
        final QueryBuilder<Course, Long> courseQueryBuilder =
                UserDbHelper.getInstance().getCourseDao().queryBuilder();
        List<Course> courses;
        try {
            courses = courseQueryBuilder
                    .orderBy("create_date", false)
                    .offset(start)
                    .limit(length)
                    .query();
        } catch (final SQLException e) {
            Logger.logWarning("CourseDao", Log.getStackTraceString(e));
            courses = new ArrayList<>();
        }
        return courses;
    }

    public static void saveCourse(Course course) {
        final Dao<Course, Long> courseDao = UserDbHelper.getInstance().getCourseDao();
        try {
            // replace any stored copy and stamp it with the save time
            courseDao.deleteById(course.getId());
            // Because create_date is overwritten here, page order follows when a course was last
            // saved locally, not when the server created it.
            course.setCreateDate(new Date());
            courseDao.create(course);
        } catch (final SQLException e) {
            Logger.logWarning("CourseDao", Log.getStackTraceString(e));
        }
    }
}
