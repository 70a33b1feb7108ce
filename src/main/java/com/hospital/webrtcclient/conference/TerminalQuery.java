/*
 * Three public fields with no behaviour; callers fill and read them directly.
 */
package com.hospital.webrtcclient.conference;

/**
 * One memory-monitor sample: the CPU usage text (keyword), the total PSS (page) and the private
 * dirty memory (pageSize), in kB.
 */
public class TerminalQuery {
    public String keyword;
    public int page;
    public int pageSize;
}
