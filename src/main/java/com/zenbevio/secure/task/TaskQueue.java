package com.zenbevio.secure.task;

import java.util.ArrayDeque;

/**
 * The first-in, first-out queue of BackgroundTask's serial executor.
 */
class TaskQueue extends ArrayDeque<Runnable> {
}
