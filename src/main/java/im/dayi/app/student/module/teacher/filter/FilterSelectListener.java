/*
 * Callback contract receiving one chosen id per filter category plus joined college names.
 */
package im.dayi.app.student.module.teacher.filter;

public interface FilterSelectListener {

	public void onSelectFilter(
			int selectedStatusId,
			int selectedGenderId,
			int selectedTypeId,
			int selectedBranchId,
			int selectedExperienceId,
			String selectedCollegeNames);
}
