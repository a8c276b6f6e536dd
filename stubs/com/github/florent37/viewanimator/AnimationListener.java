// Stand-in for AnimationListener (com.github.florent37.viewanimator), which no registry serves.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Stop {
        void onStop();
    }
}
