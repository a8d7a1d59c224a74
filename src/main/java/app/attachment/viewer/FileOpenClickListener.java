/*
 * Click handler that passes its fixed file to its owner's PdfViewerFragment.showFile. Both the
 * owner and the file are set once in the constructor.
 */
package app.attachment.viewer;

import android.view.View;

import java.io.File;

public final class FileOpenClickListener implements View.OnClickListener {
    public final PdfViewerFragment owner;
    public final File file;

    public FileOpenClickListener(PdfViewerFragment pdfViewerFragment, File file) {
        this.owner = pdfViewerFragment;
        this.file = file;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.showFile(this.file);
    }
}
