/*
 * Wraps a File passed at construction, checked with the message "Argument must not be null". get
 * returns that same File, c() returns its runtime class, a() always returns 1, and recycle does
 * nothing.
 */
package data.file;

import C2.c_2;
import v1.u_2;

import java.io.File;

public final class FileResource implements u_2 {
    public final Object file;

    public FileResource(File file) {
        c_2.f(file, "Argument must not be null");
        this.file = file;
    }

    @Override // v1.u_2
    public Class<File> c() {
        return (Class<File>) file.getClass();
    }

    @Override // v1.u_2
    public int a() {
        return 1;
    }

    @Override // v1.u_2
    public Object get() {
        return file;
    }

    @Override // v1.u_2
    public void recycle() {
    }
}
