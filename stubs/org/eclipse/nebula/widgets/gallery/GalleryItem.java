// Stand-in for the Eclipse Nebula GalleryItem (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Item;

/** A group (parent is the Gallery) or an item inside a group (parent is a GalleryItem). */
public class GalleryItem extends Item {
	final Gallery gallery;
	final GalleryItem group;
	final List<GalleryItem> items = new ArrayList<>();
	boolean expanded;
	private Color background, foreground;
	private Font font;

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		group = null;
		parent.groups.add(this);
		parent.changed();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		group = parent;
		parent.items.add(this);
		gallery.changed();
	}

	@Override
	protected void checkSubclass() {}

	public Gallery getParent() { return gallery; }
	public GalleryItem[] getItems() { return items.toArray(new GalleryItem[0]); }

	public void setExpanded(boolean b) {
		expanded = b;
		gallery.changed();
	}

	public void setBackground(Color c) { background = c; }
	public Color getBackground() { return background; }
	public void setForeground(Color c) { foreground = c; }
	public Color getForeground() { return foreground; }
	public void setFont(Font f) { font = f; }
	public Font getFont() { return font; }

	@Override
	public void dispose() {
		if (isDisposed()) return;
		for (GalleryItem c : getItems())
			c.dispose();
		if (group != null)
			group.items.remove(this);
		else
			gallery.groups.remove(this);
		gallery.selection.remove(this);
		super.dispose();
		gallery.changed();
	}
}
