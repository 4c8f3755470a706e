package com.pribetia.sdk.bztwebview.command;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands registered by level: a page of level n may call the commands of levels 0..n. A later
 * registration under the same name replaces the earlier one.
 */
public class CommandsManager {
    private static final CommandsManager instance = new CommandsManager();
    private final Map<Integer, Map<String, Command>> commands = new HashMap<>();

    public static CommandsManager getInstance() {
        return instance;
    }

    public synchronized void registerCommand(int level, Command command) {
        Map<String, Command> byName = commands.get(level);
        if (byName == null) {
            byName = new HashMap<>();
            commands.put(level, byName);
        }
        byName.put(command.name(), command);
    }

    /** The command of that name reachable from a page of the given level, or null. */
    public synchronized Command findCommand(int level, String name) {
        for (int l = level; l >= 0; l--) {
            Map<String, Command> byName = commands.get(l);
            if (byName != null && byName.containsKey(name)) {
                return byName.get(name);
            }
        }
        return null;
    }

    /** Runs the named command; false when no command of that name is reachable. */
    public boolean execCommand(Context context, int level, String name, Map params, ResultBack resultBack) {
        Command command = findCommand(level, name);
        if (command == null) {
            return false;
        }
        command.exec(context, params, resultBack);
        return true;
    }
}
