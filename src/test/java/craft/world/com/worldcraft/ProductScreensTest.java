/*
 * Checks the product flow under Robolectric: the launcher intent opens HomeScreenView, and tapping
 * a row records the selection and starts CasementDoors. CasementDoors must then render the chosen
 * product's text, bullet colour and header image, and close from its navigation button.
 * HomeScreenView.selection is static and shared by the tests, so the test that depends on it sets
 * it itself.
 */
package craft.world.com.worldcraft;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    @Test
    public void tappingAProductOpensItsDetailScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest, proving HomeScreenView is the entry
        // screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeScreenView.class.getName(), launch.getComponent().getClassName());
        HomeScreenView home = Robolectric.buildActivity(HomeScreenView.class, launch).setup().get();
        // One row per entry in the maintitle array.
        assertEquals(6, home.product_list.getCount());

        // Runs the item listener for row 3 as a tap would.
        shadowOf(home.product_list).performItemClick(3);

        assertEquals(3, HomeScreenView.selection);
        // Reads the intent the click started without running CasementDoors.
        assertEquals(CasementDoors.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheSelectedProduct() {
        // Set before building, since CasementDoors reads it while being set up.
        HomeScreenView.selection = 4;
        CasementDoors doors = Robolectric.buildActivity(CasementDoors.class).setup().get();

        // The title is styled text, so the plain string is checked first and its spans after.
        Spanned shown = (Spanned) doors.maintitle.getText();
        String text = shown.toString();
        assertTrue(text, text.startsWith("Tilt and Turn Windows"));
        assertTrue(text, text.contains("Windows that tilt at the top for air or turn inward to open wide."));
        assertTrue(text, text.contains("Features:\n"));
        assertTrue(text, text.contains("● Two opening modes\n● Secure ventilation\n● Concealed hinges"));
        assertTrue(text, text.endsWith("Made for high rise homes and offices."));
        int bullet = text.indexOf('●');
        // Finds the colour span over the first bullet and expects an opaque ARGB value.
        ForegroundColorSpan[] colours = shown.getSpans(bullet, bullet + 1, ForegroundColorSpan.class);
        assertEquals(0xFF4CAF50, colours[0].getForegroundColor());
        // The header background must come from the tiltturn drawable for product 4.
        assertEquals(R.drawable.tiltturn, shadowOf(doors.toolbar_layout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void navigationButtonClosesTheDetailScreen() {
        CasementDoors doors = Robolectric.buildActivity(CasementDoors.class).setup().get();
        Toolbar toolbar = doors.findViewById(R.id.toolbar);
        // The navigation button has no id here, so it is found as the toolbar's ImageButton child;
        // clicking it should finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton)
                child.performClick();
        }
        assertTrue(doors.isFinishing());
    }
}
