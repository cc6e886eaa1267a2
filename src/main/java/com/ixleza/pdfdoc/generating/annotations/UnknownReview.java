package com.ixleza.pdfdoc.generating.annotations;

/**
 * Represents a review process that is identified only by its process name.
 */
public class UnknownReview extends ReviewProcess
{
    private String processName;
    
    public UnknownReview(String processName, String reviewerName)
    {
        super(new String[] {reviewerName});
        this.processName = processName;
    }

    @Override
    public String getProcessName()
    {
        return this.processName;
    }
}
