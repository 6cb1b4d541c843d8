// Stand-in for the media-info service's thumbnail errors (kinemaster.mediainfo.ThumbnailError), as
// ThumbnailFile and ThumbnailTask report them.
package com.lanlaza.kminternal.kinemaster.mediainfo;

import com.lanlaza.app.common.task.Task;

public enum ThumbnailError implements Task.TaskError {
    RawFileNotFound, RawFileTooSmall, NoThumbailsFound, UnknownFormat, ParameterError;

    @Override
    public String getMessage() {
        return name();
    }
}
