/*
 * Kinds of JcWatchServiceEvent: a settled path change, a path still changing, or a failure.
 */
package jc.lib.io.files.watchservice.enums;

public enum JcWatchServiceEventType {
	PATH_CHANGE, PATH_CHANGE_IN_PROGRESS, EXCEPTION
}
