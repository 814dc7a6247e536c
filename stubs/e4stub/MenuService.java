// Stand-in for the e4 workbench runtime's menu service, which needs OSGi and the application
// model: the popup menu of a menu id is an SWT Menu that the program fills each time it opens.
package e4stub;

import java.util.function.BiConsumer;

import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuService implements EMenuService {

	private final BiConsumer<Menu, String> menuFiller;

	public MenuService(BiConsumer<Menu, String> menuFiller) {
		this.menuFiller = menuFiller;
	}

	@Override
	public boolean registerContextMenu(Object parent, String menuId) {
		Control control = (Control) parent;
		Menu menu = new Menu(control);
		menu.addListener(SWT.Show, e -> {
			for(MenuItem item : menu.getItems())
				item.dispose();
			menuFiller.accept(menu, menuId);
		});
		control.setMenu(menu);
		return true;
	}
}
