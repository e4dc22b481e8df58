package android.support.v7.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/** Stand-in for appcompat-v7's (obfuscated) PopupMenu "av", backed by the platform PopupMenu. */
public class av {
    private final PopupMenu popup;

    public av(Context context, View anchor) {
        popup = new PopupMenu(context, anchor);
    }

    /** Inflates a menu resource into this popup's menu. */
    public void a(int menuRes) {
        popup.inflate(menuRes);
    }

    /** Sets the listener told when a menu item is clicked. */
    public void a(b_2 listener) {
        popup.setOnMenuItemClickListener(listener == null ? null : listener::a);
    }

    /** Shows the popup. */
    public void b() {
        popup.show();
    }

    /** Menu item click listener. */
    public interface b_2 {
        boolean a(MenuItem item);
    }
}
