// Stand-in for the kinside multi-platform layer that loads PlatformRaltaTec (not the real host)
package com.dorvazo.kinside.callback;

public interface KExitCallback {
}
