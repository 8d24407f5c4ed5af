// Stand-in for the Intowow SDK (not served by any registry): an ad, as its listener is told about it.
package com.intowow.sdk;

public interface Ad {
}
