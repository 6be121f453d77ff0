/*
 * Stand-in for the ShareSDK OneKeyShare library (cn.sharesdk.onekeyshare), which no registry here
 * serves: show(Context) hands the title, text and link to the system share chooser
 * (Intent.ACTION_SEND, text/plain, EXTRA_SUBJECT = title, EXTRA_TEXT = text + " " + url, where url
 * is the one set with setUrl, else setTitleUrl). The image url is not sent: a text share carries
 * no image.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;

    /** Nothing to do: the system chooser does no platform sign-in. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Not sent: a text/plain share carries no image. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        String link = url != null && url.length() > 0 ? url : titleUrl;
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (link != null && link.length() > 0) {
            if (body.length() > 0) {
                body.append(' ');
            }
            body.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
