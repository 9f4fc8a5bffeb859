package com.df.structureVO;

/**
 * Request information that an inspection module hands from its inspector to its inspectorRes.
 */
public class RequestInfoJA {
}
