/*
 * Builds a request from the spec's template on every call and ignores the reply.
 */
package com.elleren.command;

import android.util.Log;

import com.elleren.command.base.Command;
import com.elleren.command3.CommandFormat;
import com.elleren.ecu.EcuConfig;
import com.elleren.util.ByteUtils;

final class TsCanIdCommand extends Command {
    final TsCanIdSpec spec;

    TsCanIdCommand(TsCanIdSpec spec, EcuConfig config) {
        super(config);
        this.spec = spec;
    }

    @Override
    public final byte[] getRequest() {
        CommandFormat template = new CommandFormat();
        // String.replace is literal, not a regex, so the text \$tsCanId is swapped character for
        // character for the text \x00 before parsing.
        template.parse(spec.template.replace("\\$tsCanId", "\\x00"));
        byte[] query = template.format(null, 0, null, 0, config);
        String hex = ByteUtils.toHex(query);
        Log.d(TsCanIdSpec.TAG, "-> " + hex);
        return query;
    }

    @Override
    public final void handleResponse(byte[] response) {
    }
}
