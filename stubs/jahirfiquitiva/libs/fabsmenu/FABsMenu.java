// Stand-in for FABsMenu (jahirfiquitiva.libs.fabsmenu), which no registry serves: a column of the FABs from its layout above a main button that shows or hides them.
package jahirfiquitiva.libs.fabsmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FABsMenu extends LinearLayout {

    private FloatingActionButton menuButton;
    private boolean expanded;

    public FABsMenu(Context context) {
        this(context, null);
    }

    public FABsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuButton = new FloatingActionButton(getContext());
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    setExpanded(true);
                }
            }
        });
        addView(menuButton);
        setExpanded(false);
    }

    public void collapse() {
        setExpanded(false);
    }

    /**
     * Expanding and collapsing only switch the other children between VISIBLE and GONE and turn
     * the main button 45 degrees. Nothing is animated, unlike the library, which animates its
     * buttons.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
        if (menuButton != null) {
            menuButton.setRotation(expanded ? 45 : 0);
        }
    }
}
