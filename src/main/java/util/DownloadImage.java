/*
 * Declares an empty class with no members.
 */
package util;

public class DownloadImage {
}
