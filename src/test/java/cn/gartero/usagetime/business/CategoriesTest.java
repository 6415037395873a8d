/*
 * Works the category screens through their dialogs. In the manager, categories are added and
 * removed; in a single category's screen, apps are removed, moved and added in a batch; and the
 * category picker's settings button opens the settings. Each change is checked both in the rows on
 * screen and in UsageStateDAO. The helpers lay out a RecyclerView before reading it, because rows
 * exist only after layout, and after each tap they wait with StandIn.settle so that dialog and
 * database work can finish.
 */
package cn.gartero.usagetime.business;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.activity.SettingActivity;
import cn.gartero.usagetime.business.category.CategoryAppActivity;
import cn.gartero.usagetime.business.category.CategoryManagerActivity;
import cn.gartero.usagetime.business.category.dialog.CategoryDialog;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.CategoryModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private final UsageStateDAO dao = UsageStateDAO.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        install("com.example.game", "Game");
    }

    private static List<String> rows(RecyclerView list, int textId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The view of a row that takes the tap: the row itself when its id is not given. */
    private static View row(RecyclerView list, int index, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return id == 0 ? list.getChildAt(index) : list.getChildAt(index).findViewById(id);
    }

    /**
     * Taps the add button, types the name into the dialog and confirms; when a name is rejected
     * the dialog is left to the caller to dismiss.
     */
    private static void addCategory(CategoryManagerActivity manager, String name) {
        manager.findViewById(R.id.rightTxt).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.categoryEt)).setText(name);
        add.findViewById(R.id.confirmTv).performClick();
        StandIn.settle(100);
    }

    @Test
    public void theManagerAddsCategoriesAndRemovesThemKeepingTheLast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.appCategoryLayout).performClick();
        CategoryManagerActivity manager = Robolectric.buildActivity(CategoryManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = manager.findViewById(R.id.categoryRv);
        // A name made only of spaces is rejected with a toast, and the dialog is dismissed by hand
        // before the next add.
        addCategory(manager, "  ");
        assertEquals("分类名称不能为空", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        addCategory(manager, "学习");
        addCategory(manager, "游戏");
        // Rows follow the order in which the categories were added.
        assertEquals(List.of("学习", "游戏"), rows(list, R.id.categoryNameTv));
        // Game is filed under 游戏 so that removing the category can be checked on the app.
        dao.updateAppCategory("com.example.game", dao.getCategories().get(1));

        // A long press turns on edit mode, which the right button shows by reading 完成.
        row(list, 0, R.id.parentLayout).performLongClick();
        StandIn.advance(500);
        assertEquals("完成", ((TextView) manager.findViewById(R.id.rightTxt)).getText().toString());
        // In edit mode, tapping a row asks to delete it; confirming removes 游戏 and leaves Game
        // with no category name.
        row(list, 1, R.id.parentLayout).performClick();
        StandIn.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        StandIn.settle(100);
        assertEquals(List.of("学习"), rows(list, R.id.categoryNameTv));
        assertNull(dao.getCategoryByPkgName("com.example.game").getCategoryName());

        // The last category cannot be deleted: the tap only shows a toast, and the DAO still holds
        // one category.
        row(list, 0, R.id.parentLayout).performClick();
        assertEquals("应用分类不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getCategories().size());
    }

    @Test
    public void aCategorysAppsAreRemovedMovedAndBatchAdded() {
        int study = dao.addCategory("学习");
        int games = dao.addCategory("游戏");
        dao.updateAppCategory("com.example.reader", study);
        dao.updateAppCategory("com.example.chat", study);
        CategoryManagerActivity manager = Robolectric.buildActivity(CategoryManagerActivity.class).setup().get();
        RecyclerView categories = manager.findViewById(R.id.categoryRv);
        StandIn.settle(100);
        // Row 0 is 学习, whose apps Reader and Chat are listed in the order they were filed.
        row(categories, 0, R.id.parentLayout).performClick();
        CategoryAppActivity apps = Robolectric.buildActivity(CategoryAppActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView list = apps.findViewById(R.id.appRv);
        StandIn.settle(100);
        assertEquals(List.of("Reader", "Chat"), rows(list, R.id.appName));

        // Tapping an app row opens its action dialog, and remove takes Chat out of the category.
        row(list, 1, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeTv).performClick();
        StandIn.settle(100);
        assertEquals(List.of("Reader"), rows(list, R.id.appName));

        row(list, 0, 0).performClick();
        // Choosing 游戏, row 1 of the picker, moves Reader away and empties 学习, so the empty text
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseCategoryTv).performClick();
        StandIn.settle(100);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.categoryRv);
        row(choices, 1, R.id.parentLayout).performClick();
        StandIn.settle(100);
        assertEquals(games, dao.getCategoryByPkgName("com.example.reader").getCategoryId());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.emptyTv).getVisibility());

        batch(apps, "Chat", "Game");
        // Sorted before comparing, since the test does not fix the order of batch-added apps.
        assertEquals(List.of("Chat", "Game"), rows(list, R.id.appName).stream().sorted().toList());

        // Unchecking both empties the category, and the next batch starts with none checked.
        batch(apps, "Chat", "Game");
        assertEquals(View.VISIBLE, apps.findViewById(R.id.emptyTv).getVisibility());
        batch(apps);
        assertEquals(View.VISIBLE, apps.findViewById(R.id.emptyTv).getVisibility());
    }

    /** Opens the batch dialog, taps the named apps and confirms. */
    private static void batch(CategoryAppActivity apps, String... tapped) {
        apps.findViewById(R.id.rightTxt).performClick();
        StandIn.settle(100);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView installed = choose.findViewById(R.id.appRv);
        List<String> names = rows(installed, R.id.pkgNameTv);
        // Rows are matched by the name shown in pkgNameTv, so each tap hits the installed app with
        // that label.
        for (String name : tapped) row(installed, names.indexOf(name), R.id.parentLayout).performClick();
        choose.findViewById(R.id.confirmTv).performClick();
        StandIn.settle(100);
    }

    @Test
    public void theCategoryDialogsSettingsButtonOpensTheSettings() {
        // The dialog is built on a running MainActivity and given one category, with null as the
        // second argument of setModels.
        CategoryDialog dialog = new CategoryDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        CategoryModel model = new CategoryModel();
        model.setCategoryName("学习");
        dialog.setModels(new ArrayList<>(List.of(model)), null);
        dialog.show();
        // The settings button closes the dialog and starts SettingActivity, whose intent is
        // recorded on the application.
        dialog.findViewById(R.id.settting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
