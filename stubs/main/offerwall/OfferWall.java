package offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * STAND-IN for the offer wall, an ad service that pays points for offers taken. It is not that
 * service: it reports ready at once from its own thread, shows the wall's layout
 * (tapjoy_offers_web_view) with no offers in it, and when the wall is closed reports the points
 * earned, which are none unless a test's own call to setEarnedPoints set them.
 */
public class OfferWall {

	public interface Listener {
		void onOfferWallReady();
		void onOfferWallClosed(int earnedPoints);
	}

	static int _earnedPoints = 0;

	Listener _listener;

	public static OfferWall connect(Listener listener) {
		final OfferWall offerWall = new OfferWall();
		offerWall._listener = listener;
		new Thread(new Runnable() {
			public void run() {
				offerWall._listener.onOfferWallReady();
			}
		}).start();
		return offerWall;
	}

	public void showOffers(Activity activity) {
		Dialog wall = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		wall.setContentView(resourceId(activity, "layout", "tapjoy_offers_web_view"));
		wall.findViewById(resourceId(activity, "id", "OfferProgressBar")).setVisibility(View.GONE);
		wall.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				int points = _earnedPoints;
				_earnedPoints = 0;
				_listener.onOfferWallClosed(points);
			}
		});
		wall.show();
	}

	/** For tests only: the points that the next closing of the wall reports. */
	public static void setEarnedPoints(int points) {
		_earnedPoints = points;
	}

	static int resourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
