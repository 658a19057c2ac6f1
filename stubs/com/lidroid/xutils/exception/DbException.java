// Stand-in for xUtils 2's DbException, written for this project.
package com.lidroid.xutils.exception;

/**
 * Only a no-argument constructor here, unlike xUtils, which also takes a message or cause.
 */
public class DbException extends Exception {
}
