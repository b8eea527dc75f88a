/*
 * Mouse listener that forwards each click to onTableListClick on its DbServer; presses, releases
 * and other mouse events are ignored.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerTableListMouseHandler extends MouseAdapter {
    final DbServer server;
    
    DbServerTableListMouseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.onTableListClick(mouseEvent);
    }
}
