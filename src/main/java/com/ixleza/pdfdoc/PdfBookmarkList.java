package com.ixleza.pdfdoc;

import java.util.ArrayList;

/**
 * A list of bookmarks: the top-level bookmarks of a tree, or the children of a bookmark.
 */
public class PdfBookmarkList extends ArrayList<PdfBookmark>
{
}
