// Stand-in for FABsMenuLayout (jahirfiquitiva.libs.fabsmenu), which no registry serves: the FrameLayout that holds a FABsMenu.
package jahirfiquitiva.libs.fabsmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FABsMenuLayout extends FrameLayout {

    public FABsMenuLayout(Context context) {
        super(context);
    }

    public FABsMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
