/*
 * Checks the order in which SortingTasks arranges homeworks and tasks. Each test starts with the
 * Europe/Kiev zone, the English locale, a fresh Database and ScheduleManager, and one stored
 * discipline that every homework refers to. The first test stores its entries with update() and
 * reads them back through the manager's important lists. The second adds unsaved entries straight
 * to the sorter. Helpers build the entries and turn the sorted wrappers back into their texts, so
 * an order compares as a list of strings.
 */
package ua.pelriRa.diary.core;

import static org.junit.Assert.assertEquals;
import static ua.pelriRa.diary.core.ScheduleManagerTest.at;
import static ua.pelriRa.diary.core.ScheduleManagerTest.day;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Time;

@RunWith(RobolectricTestRunner.class)
public class SortingTasksTest {
    /**
     * The defaults at start are kept here and put back in tearDown, so the zone and locale set for
     * this test do not leak into later tests in the same JVM.
     */
    private TimeZone mZone;
    private Locale mLocale;
    private Database mDatabase;
    private ScheduleManager mManager;
    private long mDisciplineId;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        // A fixed zone makes the day(...) calendars and the times land on the same instants on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"));
        Locale.setDefault(Locale.ENGLISH);
        final Context context = RuntimeEnvironment.getApplication();
        mDatabase = new Database(context);
        mManager = new ScheduleManager(context, mDatabase);
        final DisciplineInfo discipline = new DisciplineInfo();
        discipline.name = "Geography";
        mDatabase.writeDiscipline(discipline);
        // The id is read only after writeDiscipline, so homework() gives each homework the stored
        // discipline.
        mDisciplineId = discipline.id;
    }

    @After
    public void tearDown() {
        mDatabase.close();
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
    }

    /**
     * The important list as the task list builds it: the High homeworks and tasks of a year from
     * the manager, homeworks added first.
     */
    @Test
    public void theImportantListIsSortedByDayThenUnfinishedFirstThenHomeworksThenTasksByTime() {
        // update() stores each entry so the manager queries below can find it. "normal" is the one
        // Normal-priority entry, and it is missing from the expected list.
        homework("due 10th", day(2024, 10, 10), HomeworkInfo.State.InProgress, HomeworkInfo.Priority.High).update();
        homework("done 8th", day(2024, 10, 8), HomeworkInfo.State.Done, HomeworkInfo.Priority.High).update();
        homework("due 8th", day(2024, 10, 8), HomeworkInfo.State.InProgress, HomeworkInfo.Priority.High).update();
        homework("normal", day(2024, 10, 8), HomeworkInfo.State.InProgress, HomeworkInfo.Priority.Normal).update();
        task("morning", day(2024, 10, 8), new Time(9, 0), TaskInfo.State.InProgress, TaskInfo.Priority.High).update();
        task("done 9th", day(2024, 10, 9), null, TaskInfo.State.Done, TaskInfo.Priority.High).update();
        task("evening", day(2024, 10, 8), new Time(18, 0), TaskInfo.State.InProgress, TaskInfo.Priority.High).update();
        task("any time", day(2024, 10, 8), null, TaskInfo.State.InProgress, TaskInfo.Priority.High).update();

        // now is 7 Oct 16:00 and every entry falls on 8–10 Oct, so all of them lie between now and
        // nextYear.
        final Calendar now = at(day(2024, 10, 7), 16, 0);
        // The clone lets nextYear move a year ahead without moving now.
        final Calendar nextYear = (Calendar) now.clone();
        nextYear.add(Calendar.YEAR, 1);
        final SortingTasks tasks = new SortingTasks();
        for (Homework homework : mManager.getImportantHomeworks(now, nextYear, true)) {
            tasks.addHomework(homework);
        }
        for (Task task : mManager.getImportantTasks(now, nextYear, true)) {
            tasks.addTask(task);
        }

        // Expected order: on 8 Oct the unfinished homework, then the three unfinished tasks in the
        // order asserted, then the done homework; 9 Oct and 10 Oct follow with one entry each.
        assertEquals(list("due 8th", "any time", "evening", "morning", "done 8th", "done 9th", "due 10th"),
                texts(tasks.sort()));
    }

    /**
     * A day's entries as the nearest list gets them: High before Normal ahead of the kind, a task
     * without start before dated entries, and equal entries in the order they were added.
     */
    @Test
    public void priorityComesBeforeKindAndTiesKeepTheirOrder() {
        // These entries are never stored, so only the sorter's own handling of the objects is
        // tested.
        final SortingTasks tasks = new SortingTasks();
        tasks.addHomework(homework("normal homework", day(2024, 10, 8), HomeworkInfo.State.InProgress, HomeworkInfo.Priority.Normal));
        tasks.addTask(task("high task", day(2024, 10, 8), null, TaskInfo.State.InProgress, TaskInfo.Priority.High));
        tasks.addHomework(homework("first done", day(2024, 10, 8), HomeworkInfo.State.Done, HomeworkInfo.Priority.Normal));
        tasks.addHomework(homework("second done", day(2024, 10, 8), HomeworkInfo.State.Done, HomeworkInfo.Priority.Normal));
        // A null start skips setStart, which leaves the task with whatever start a new TaskInfo
        // has.
        tasks.addTask(task("no start", null, null, TaskInfo.State.Done, TaskInfo.Priority.Normal));

        // All five are on 8 Oct or have no start. "no start" leads, then High before Normal
        // whatever the kind, and the two equal done homeworks stay in the order they were added.
        assertEquals(list("no start", "high task", "normal homework", "first done", "second done"), texts(tasks.sort()));
    }

    /**
     * Builds an unsaved homework of type Lection for the discipline made in setUp. Callers decide
     * whether to store it with update().
     */
    private Homework homework(final String comments, final Calendar date, final HomeworkInfo.State state,
            final HomeworkInfo.Priority priority) {
        final HomeworkInfo info = new HomeworkInfo();
        info.disciplineId = mDisciplineId;
        info.type = HomeworkInfo.Type.Lection;
        final Homework homework = Homework.create(mManager, info);
        homework.setDate(date);
        homework.setComments(comments);
        homework.setState(state);
        homework.setPriority(priority);
        return homework;
    }

    /**
     * Builds an unsaved task. A null start is skipped, and a null time is passed through to
     * setTime as is.
     */
    private Task task(final String text, final Calendar start, final Time time, final TaskInfo.State state,
            final TaskInfo.Priority priority) {
        final Task task = Task.create(mManager, new TaskInfo());
        task.setInfo(text);
        if (start != null) {
            task.setStart(start);
        }
        task.setTime(time);
        task.setState(state);
        task.setPriority(priority);
        return task;
    }

    /**
     * Copies the arguments into an ArrayList so assertEquals can compare them with the result of
     * texts() through List.equals.
     */
    private static List<String> list(final String... texts) {
        final List<String> list = new ArrayList<String>();
        for (String text : texts) {
            list.add(text);
        }
        return list;
    }

    /**
     * Reads the second element of each wrapper's pair: comments for a Homework, info for anything
     * else. Anything else is cast to Task, so any other object type throws ClassCastException.
     */
    private static List<String> texts(final List<SortingTasks.TaskObjectWrapper> wrappers) {
        final List<String> texts = new ArrayList<String>();
        for (SortingTasks.TaskObjectWrapper wrapper : wrappers) {
            final Object object = wrapper.getTypeAndObject().second;
            texts.add(object instanceof Homework ? ((Homework) object).getComments() : ((Task) object).getInfo());
        }
        return texts;
    }
}
