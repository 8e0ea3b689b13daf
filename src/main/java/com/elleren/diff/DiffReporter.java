package com.elleren.diff;

import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;

import java.util.Iterator;

/**
 * Does all its work in the constructor. It logs every editable channel that reports not valid,
 * skipping names that start with "ElleRen_", and records whether any such channel was found.
 */
public final class DiffReporter {
   private boolean differs;

   public DiffReporter(EcuConfig cfg) {
      DebugLog.getInstance().debug("---- Start difference report ----");
      Iterator<PagedChannel> iterator = cfg.getVariables().iterator();

      while (iterator.hasNext()) {
         PagedChannel chan = iterator.next();
         if (!chan.name.startsWith("ElleRen_") && chan.isEditable() && !chan.isValid()) {
            this.differs = true;
            DebugLog.getInstance().debug("diff: " + chan.name);
            // Only Scalar channels also log their two values next to the name.
            if (chan instanceof Scalar) {
               DebugLog.getInstance().debug("msq: " + ((Scalar)chan).getValue() + " ecu: " + ((Scalar)chan).getShadowValue());
            }
         }
      }

      DebugLog.getInstance().debug("---- End difference report ----");
   }

   public final boolean isDiffering() {
      return this.differs;
   }
}
