/*
 * Mouse listener that forwards each click to onOutputClear on its DbServer; presses, releases and
 * other mouse events are ignored.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerOutputMouseHandler extends MouseAdapter {
    final DbServer server;
    
    DbServerOutputMouseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.onOutputClear(mouseEvent);
    }
}
