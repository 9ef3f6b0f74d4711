package itc.booking.mars;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import ralleren.mars.R;

/**
 * The application, created by the host from the manifest. It holds the screen in front and the
 * resources that the screens style themselves with.
 */
public class BookingApplication extends Application {

	/** The Activity in front; each screen sets itself here in onResume. */
	public static Activity callerContext;

	public static int theme_color = R.color.theme_color;
	public static int font_color = R.color.font_color;
	public static int textView_Background = R.drawable.textview_background;
	public static int gray_textView_Background = R.drawable.gray_textview_background;
	public static int icon_pick_me = R.drawable.icon_pick_me;
	public static int icon_pick_friend = R.drawable.icon_pick_friend;
	public static int icon_pick_package = R.drawable.icon_pick_package;

	/** Applies the app's theme; call it before setContentView. */
	public static void setMyTheme(Activity activity) {
		activity.setTheme(R.style.AppTheme);
	}

	/** Shows message over the screen in front; type is the message's kind, shown alike here. */
	public static void showCustomToast(int type, String message, boolean isLong) {
		Toast.makeText(callerContext, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
