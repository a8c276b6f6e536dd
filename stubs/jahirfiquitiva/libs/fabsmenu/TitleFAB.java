// Stand-in for TitleFAB (jahirfiquitiva.libs.fabsmenu), which no registry serves: a FloatingActionButton that FABsMenu shows or hides.
package jahirfiquitiva.libs.fabsmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TitleFAB extends FloatingActionButton {

    public TitleFAB(Context context) {
        super(context);
    }

    public TitleFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
