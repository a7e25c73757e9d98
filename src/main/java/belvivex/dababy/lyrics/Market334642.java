package belvivex.dababy.lyrics;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the app store link configured for this item.
 */
public class Market334642 {
    /**
     * Chooses the store from IntentUtils; each path tries the store app link, with a web URL as
     * fallback.
     */
    public void runIntent(Context context) {
        // Get the sublink value for the Intent
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market334642_sublink);

        if (IntentUtils.isAmazonStore()) {
            // Get the Amazon link for the sublink
            String amazonLink = IntentUtils.getAmazonLink(sublink);

            // An empty Amazon link shows a toast instead of opening anything.
            if (amazonLink.length() > 0)
                IntentUtils.openWithFallback(context, "amzn://apps/" + amazonLink, "http://www.amazon.com/gp/mas/dl/" + amazonLink);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }

        else if (IntentUtils.isAlternateStore()) {
            String link = IntentUtils.getAlternateStoreLink(context, sublink);
            // A null or empty alternate link opens nothing and shows no message.
            if (link != null && !link.equals(""))
                IntentUtils.openWithFallback(context, link, link);
        }

        // Open the Play Store link
        else {
            String target = "market://" + sublink;

            // Determine URI for the Play Store
            String webUrl = sublink.startsWith("details?") || sublink.startsWith("developer?")
                ? "http://play.google.com/store/apps/" + sublink
                : sublink.startsWith("dev?")
                    ? "https://play.google.com/store/apps/" + sublink
                    : "http://play.google.com/store/" + sublink;

            IntentUtils.openWithFallback(context, target, webUrl);
        }
    }
}
