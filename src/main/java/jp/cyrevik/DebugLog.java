/*
 * Offers static debug, info and error logging keyed by a class name. Every method body here except
 * exceptionInformation is empty, so calls from the rest of the package produce no output.
 * exceptionInformation formats the exception's class and message and forwards them.
 */
package jp.cyrevik;

class DebugLog {
    DebugLog() {
    }

    static void debugLog(String classname, String message) {
    }

    static void errorLog(String classname, String message) {
    }

    static void errorLog(String classname, String message, Throwable throwable) {
    }

    static void infoLog(String classname, String message) {
    }

    private static void printStack(String classname, Exception e) {
    }

    static void exceptionInformation(String className, Exception e) {
        errorLog(className, e.getClass().getName() + ": " + e.getMessage());
        printStack(className, e);
    }
}
