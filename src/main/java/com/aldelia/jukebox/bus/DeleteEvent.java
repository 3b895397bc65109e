package com.aldelia.jukebox.bus;

/** Posted on DeleteBus after songs were deleted. */
public class DeleteEvent {
}
