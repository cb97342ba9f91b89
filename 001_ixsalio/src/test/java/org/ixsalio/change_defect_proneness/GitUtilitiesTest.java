/*
 * Checks getDateOfTag against the fixture repository at test-repos/tag/, whose three tags must
 * resolve to commit times in milliseconds; each expected value ends in 000 because Git stores
 * whole seconds.
 */
package org.ixsalio.change_defect_proneness;

import java.io.IOException;
import java.util.Calendar;

import org.junit.Assert;
import org.junit.Test;

public class GitUtilitiesTest {

	@Test
	public void getDateOfTag() throws IOException {
		
		GitUtilities gu = new GitUtilities("test-repos/tag/");
		Calendar tag1 =  gu.getDateOfTag("tag1");
		Calendar tag2 = gu.getDateOfTag("tag2");
		Calendar tag3 = gu.getDateOfTag("tag3");
		
		Assert.assertEquals(1506501293000L, tag1.getTimeInMillis());
		Assert.assertEquals(1506501348000L, tag2.getTimeInMillis());
		Assert.assertEquals(1506693914000L, tag3.getTimeInMillis());
		
	}


}
