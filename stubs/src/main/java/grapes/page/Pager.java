// Stand-in for the host framework (grapes): one page of a query's rows.
package grapes.page;

import java.util.List;

public class Pager {

	private int pageNumber = 1;
	private int pageSize = 20;
	private int totalCount;
	private List<?> results;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageCount() {
		return (totalCount + pageSize - 1) / pageSize;
	}

	public List<?> getResults() {
		return results;
	}

	public void setResults(List<?> results) {
		this.results = results;
	}
}
