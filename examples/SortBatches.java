import com.lanvotro.testrunner.TestCaseMethods;
import com.lanvotro.testrunner.UserProject;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Usage: SortBatches DIR SIZE CLASS...
 * Puts the LanvotroTestCase classes found in the class directory DIR last and
 * prints the test classes in batches of SIZE, one batch a line.
 */
public class SortBatches {

	public static void main(String[] args) {
		// The class directory given first is the class path used to test each class for
		// LanvotroTestCase.
		UserProject project = new UserProject(new File[] { new File(args[0]) });
		// Arguments from the third on are the test class names.
		TestCaseMethods tests = TestCaseMethods.fromTestClassNameArray(Arrays.copyOfRange(args, 2, args.length));
		tests.sortLanvotroTestClassesLast(project, true);
		// The second argument is the batch size.
		for (Iterator batches = tests.getBatchIterator(Integer.parseInt(args[1])); batches.hasNext();) {
			System.out.println(String.join(" ", ((TestCaseMethods) batches.next()).getTestClassNames()));
		}
	}
}
