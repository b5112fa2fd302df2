/*
 * Pairs a cursor with the final segment of a URI path.
 */
package plugin

import android.database.MatrixCursor
import android.net.Uri

internal class PathCursor(baseUri: Uri, val cursor: MatrixCursor) {
  /**
   * Takes the text after the last slash: "/a/b" gives "b" and "/a/" gives "". A null path also
   * gives "".
   */
  val lastSegment: String =
      baseUri.path?.let { path ->
        return@let path.substringAfterLast('/')
      }
          ?: ""
}
