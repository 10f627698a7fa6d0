/*
 * Checked exception type that adds no fields or behavior to Exception.
 */
package com.garnoren.rex.exceptions;

public class NoExternalStorageException extends Exception {
}
