#include <jni.h>
#include <stdio.h>
#include <sys/utsname.h>

/* TaxLibInterface.getDeviceInfoString: system name, release and machine, one line. */
JNIEXPORT jstring JNICALL
Java_com_tornerel_tax_core_TaxLibInterface_getDeviceInfoString(JNIEnv *env, jclass clazz) {
    struct utsname name;
    char line[512];
    if (uname(&name) != 0) {
        return (*env)->NewStringUTF(env, "");
    }
    snprintf(line, sizeof(line), "%s %s %s", name.sysname, name.release, name.machine);
    return (*env)->NewStringUTF(env, line);
}
