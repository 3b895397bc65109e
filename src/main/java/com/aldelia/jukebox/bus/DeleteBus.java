/*
 * One Otto bus for the whole process, created when the class loads.
 */
package com.aldelia.jukebox.bus;

import com.squareup.otto.Bus;

public final class DeleteBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
