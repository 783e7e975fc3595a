// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.interfaces;

public interface HVTAgentGetProgressInterface {
    int getProgress();
}
