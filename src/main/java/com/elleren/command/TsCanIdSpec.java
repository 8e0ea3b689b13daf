package com.elleren.command;

/**
 * The command template a TsCanIdCommand sends.
 */
final class TsCanIdSpec {
    static final String TAG = TsCanIdSpec.class.getName();
    final String template;

    TsCanIdSpec(String template) {
        this.template = template;
    }
}
