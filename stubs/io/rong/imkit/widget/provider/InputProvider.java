// Stand-in for the RongCloud IM kit input providers (not served by any registry): the stand-in
// conversation view has no input bar, so providers are only created and registered.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    public InputProvider(RongContext context) {
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
