/*
 * A Timer task that only posts message 100 to the dispatcher's handler, which moves each tick from
 * the Timer thread onto the handler's looper.
 */
package wnl;

import java.util.TimerTask;

class WnlRefreshTask extends TimerTask {
    final WnlDispatcher dispatcher;
    
     WnlRefreshTask(WnlDispatcher dispatcher)
     {
         this.dispatcher = dispatcher;
     }
     
     @Override
     public void run()
     {
         dispatcher.handler.sendEmptyMessage(100);
     }
}
