// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): a loaded native ad's data; none is ever made.
package com.norlanex.mdt.sdk.bean;

public class AdInfo {
}
