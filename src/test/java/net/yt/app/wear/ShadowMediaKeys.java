package net.yt.app.wear;

import android.media.session.MediaController;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/** The player's side of a session, which Robolectric leaves out: it keeps the media keys it gets. */
@Implements(MediaController.class)
public class ShadowMediaKeys extends ShadowMediaController {
    public final List<Integer> keys = new ArrayList<>();

    /** Records a key press as its code and a release as the negated code. */
    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent event) {
        keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
        return true;
    }
}
